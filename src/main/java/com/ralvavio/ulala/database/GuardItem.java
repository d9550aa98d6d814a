package com.ralvavio.ulala.database;

/**
 * A guard that can be bought for an anchor; stored in the GUARD_ITEM table from the basic data.
 */
public class GuardItem {
    private long id;
    private String name;
    private long value;
    private transient boolean checked;

    public GuardItem() {
    }

    public GuardItem(long id, String name, long value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public int getId() {
        return (int) id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
