package com.ralvavio.ulala.model;

/**
 * Answer of the city name lookup.
 */
public class CityName extends BaseModel {
}
