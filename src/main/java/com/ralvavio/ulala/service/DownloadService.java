/*
 * Bound service that keeps the cached share image current. A client calls
 * DownloadBinder.updateShareImg, which stores the ShareImg in a field that the download callbacks
 * read later. An empty URL records the version and an empty path at once. Otherwise startDownload
 * queues a DownloadRequest with DownloadManager using this service as listener, and
 * onDownloadSuccess saves the version and file path; the other callbacks only log.
 */
package com.ralvavio.ulala.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.model.ShareImg;
import com.ralvavio.ulala.util.AppUtils;

public class DownloadService extends Service implements DownloadListener {

    /**
     * Set by the binder before a download starts and read again in onDownloadSuccess, so a second
     * update before the first download ends changes which version gets saved.
     */
    private ShareImg shareImg;
    private DownloadManager downloader;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
        /**
         * Assigns the field before startDownload runs, because startDownload reads the URL and
         * version from it.
         */
        public void updateShareImg(ShareImg shareImg) {
            DownloadService.this.shareImg = shareImg;
            try {
                if (TextUtils.isEmpty(shareImg.getUrl())) {
                    AppUtils.saveInt(UApp.getContext(), "shareImgVersion", shareImg.getVersions());
                    AppUtils.saveString(UApp.getContext(), "shareImgPath", "");
                } else {
                    startDownload();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched here because Android runs onCreate before onBind, so startDownload always finds
        // a manager.
        downloader = DownloadManager.getInstance(UApp.getContext());
    }

    @Override
    public void onDownloadStop() {
        Log.d("DownloadService", "onDownloadStop: ");
    }

    @Override
    public void onDownloadProgress(long downloadedBytes, long totalBytes, int speed) {
        Log.d("DownloadService", "onDownloadProgress: ");
    }

    @Override
    public void onDownloadSuccess(String savePath) {
        Log.d("DownloadService", savePath);
        if (shareImg != null) {
            AppUtils.saveInt(UApp.getContext(), "shareImgVersion", shareImg.getVersions());
            AppUtils.saveString(UApp.getContext(), "shareImgPath", savePath);
        }

    }

    @Override
    public void onDownloadStart() {
        Log.d("DownloadService", "onDownloadStart: ");
    }

    @Override
    public void onDownloadPause() {
        Log.d("DownloadService", "onDownloadPause: ");
    }

    @Override
    public void onDownloadFail() {
        Log.d("DownloadService", "onDownloadFail: ");
    }

    /**
     * Reads shareImg, so it needs updateShareImg to have set it first; a null or empty URL queues
     * nothing.
     */
    public void startDownload() {
        if (!AppUtils.isNullOrEmpty(shareImg.getUrl())) {
            // The file goes in the image cache directory, named after the version, so version 3
            // becomes share_img_version3 and each version gets its own file.
            final DownloadRequest request = new DownloadRequest(shareImg.getUrl(), AppUtils.getImageCacheDir().getAbsolutePath(), "share_img_version" + shareImg.getVersions(), "", "");
            // The task is added before it is started, and this service is passed in as the
            // listener that receives the callbacks.
            downloader.addTask(request);
            downloader.startTask(request, this);
        }
    }
}
