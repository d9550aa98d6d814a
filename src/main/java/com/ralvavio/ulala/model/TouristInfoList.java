package com.ralvavio.ulala.model;

import com.ralvavio.ulala.database.UserInfo;

import java.util.List;

/**
 * The viewers of a room and how many are active.
 */
public class TouristInfoList extends BaseModel {
    private int activeTotal;
    private List<UserInfo> list;

    public int getActiveTotal() {
        return activeTotal;
    }

    public List<UserInfo> getList() {
        return list;
    }
}
