/*
 * Holds one country entry: dialing code, name, index key and short form. countryShort starts as an
 * empty string, so its getter returns a non-null value until it is set; the other three strings
 * start as null.
 */
package com.ralvavio.ulala.model;

public class CountryCode {
    private String countryCode;
    private String countryName;
    private String indexKey;
    private String countryShort="";

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getCountryShort() {
        return this.countryShort;
    }

    public String getIndexKey() {
        return this.indexKey;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }
}
