/*
 * Groups CountryCode entries under one index key; CountryCodeList holds a list of these groups.
 */
package com.ralvavio.ulala.model;

import java.util.List;

public class CountrySort {
    private String indexKey;
    private List<CountryCode> list;

    public String getIndexKey() {
        return this.indexKey;
    }

    public List<CountryCode> getList() {
        return this.list;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public void setList(List<CountryCode> list) {
        this.list = list;
    }
}
