package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.BaseModel;

/**
 * A server answer carrying one user.
 */
public class PayStatus extends BaseModel {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
