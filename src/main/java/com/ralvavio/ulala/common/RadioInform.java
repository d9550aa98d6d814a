package com.ralvavio.ulala.common;

/**
 * A broadcast notice in one language.
 */
public class RadioInform {
    private String lang;
    private String content;

    public String getLang() {
        return lang;
    }

    public String getContent() {
        return content;
    }
}
