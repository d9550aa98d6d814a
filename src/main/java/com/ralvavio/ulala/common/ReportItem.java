package com.ralvavio.ulala.common;

/**
 * One reason in the report menu.
 */
public class ReportItem {
    private int menuId;
    private String name;
    private int type;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
