package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

/**
 * A server answer with no data beyond its error code and message.
 */
public class KaraokeList extends BaseModel {
}
