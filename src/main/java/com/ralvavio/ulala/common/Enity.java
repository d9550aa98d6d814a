/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvavio.ulala.common;

public class Enity {
}
