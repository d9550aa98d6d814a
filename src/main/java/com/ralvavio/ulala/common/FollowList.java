package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.MultiPageModel;

import java.util.List;

/**
 * One page of followed users or fans.
 */
public class FollowList extends MultiPageModel {
    private List<UserInfo> list;

    public List<UserInfo> getList() {
        return list;
    }
}
