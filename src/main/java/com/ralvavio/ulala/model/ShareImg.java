/*
 * Pairs a share image URL with its version number; DownloadService reads both to decide what to
 * store.
 */
package com.ralvavio.ulala.model;

public class ShareImg {
    private String url;
    private int versions;

    public String getUrl() {
        return url;
    }

    public int getVersions() {
        return versions;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersions(int versions) {
        this.versions = versions;
    }
}
