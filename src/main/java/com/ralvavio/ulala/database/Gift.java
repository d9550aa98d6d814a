package com.ralvavio.ulala.database;

/**
 * A gift that can be sent in a room; stored in the GIFT table from the basic data.
 */
public class Gift {
    private long itemId;
    private String name;
    private String imageUrl;
    private long value;
    private int total;

    public Gift() {
    }

    public Gift(long itemId, String name, String imageUrl, long value) {
        this.itemId = itemId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.value = value;
    }

    public int getItemId() {
        return (int) itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getValue() {
        return value;
    }

    /** How many of this gift a list answer counts. */
    public int getTotal() {
        return total;
    }
}
