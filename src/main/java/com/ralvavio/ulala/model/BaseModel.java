package com.ralvavio.ulala.model;

/**
 * The error code and message that every server answer carries; 0 means success.
 */
public class BaseModel {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
