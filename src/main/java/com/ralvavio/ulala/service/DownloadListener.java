/*
 * Callbacks a download reports its start, progress, pause, stop, success with the saved path, and
 * failure through.
 */
package com.ralvavio.ulala.service;

/**
 * 下载器的“回调”接口
 */
public interface DownloadListener {

    public void onDownloadStop();

    public void onDownloadProgress(long downloaded, long totalBytes, int speed);

    public void onDownloadSuccess(String path);

    public void onDownloadStart();

    public void onDownloadPause();

    public void onDownloadFail();

}
