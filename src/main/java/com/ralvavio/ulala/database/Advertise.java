package com.ralvavio.ulala.database;

/**
 * An ad banner; stored in the ADVERTISE table from the basic data. Type 1 opens the user whose id
 * is the content, any other type opens the url.
 */
public class Advertise {
    private Long id;
    private int type;
    private String content;
    private String url;
    private String cover_img;

    public Advertise() {
    }

    public Advertise(Long id, int type, String content, String url, String cover_img) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.url = url;
        this.cover_img = cover_img;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }
}
