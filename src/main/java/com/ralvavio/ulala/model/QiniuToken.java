package com.ralvavio.ulala.model;

/**
 * Upload token for the storage service.
 */
public class QiniuToken extends BaseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
