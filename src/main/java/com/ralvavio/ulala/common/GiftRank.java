package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.MultiPageModel;
import com.ralvavio.ulala.model.Rank;

import java.util.List;

/**
 * One page of a gift ranking, with the user the ranking is for.
 */
public class GiftRank extends MultiPageModel {
    private List<Rank> list;
    private UserInfo userInfo;

    public List<Rank> getList() {
        return list;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
