package com.ralvavio.ulala.service;

import java.io.File;

/**
 * One file to download: the source url and the folder and name the file is saved under. The url
 * is the key the DownloadManager keeps the request by.
 */
public class DownloadRequest {
    private final String url;
    private final String saveDir;
    private final String fileName;

    /**
     * title and description are display texts given by the callers; the download does not use
     * them.
     */
    public DownloadRequest(String url, String saveDir, String fileName, String title, String description) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getKey() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return new File(saveDir, fileName);
    }
}
