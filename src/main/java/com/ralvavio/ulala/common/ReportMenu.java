/*
 * Holds the list of report menu items, on top of whatever BaseModel carries.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.BaseModel;

import java.util.List;

// 举报菜单

public class ReportMenu extends BaseModel {

    private List<ReportItem> menu;

    public List<ReportItem> getMenu() {
        return menu;
    }

    public void setMenu(List<ReportItem> menu) {
        this.menu = menu;
    }
}
