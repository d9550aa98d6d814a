/*
 * Wraps the top-level list of CountrySort groups and offers only plain access to it.
 */
package com.ralvavio.ulala.model;

import java.util.List;

public class CountryCodeList {
    private List<CountrySort> rootList;

    public List<CountrySort> getRootList() {
        return this.rootList;
    }

    public void setRootList(List<CountrySort> rootList) {
        this.rootList = rootList;
    }
}
