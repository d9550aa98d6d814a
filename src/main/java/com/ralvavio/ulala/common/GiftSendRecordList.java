/*
 * Response body for DataService.getGiftSendDetail, adding a list of GiftSendRecord entries to the
 * MultiPageModel base class.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.GiftSendRecord;
import com.ralvavio.ulala.model.MultiPageModel;

import java.util.List;

public class GiftSendRecordList extends MultiPageModel {

    private List<GiftSendRecord> list;

    public List<GiftSendRecord> getList() {
        return list;
    }

    public void setList(List<GiftSendRecord> list) {
        this.list = list;
    }

}
