package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

/**
 * Answer of joining a room: the viewer's record in that room.
 */
public class JoinRoomStatus extends BaseModel {
    private JoinRoom userInfo;

    public JoinRoom getUserInfo() {
        return userInfo;
    }
}
