package com.ralvavio.ulala.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files on background threads. A request is added with addTask and then started with
 * startTask; the listener's callbacks arrive on the main thread.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final Map<String, DownloadRequest> tasks = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(DownloadRequest request) {
        synchronized (tasks) {
            tasks.put(request.getKey(), request);
        }
    }

    /**
     * Starts a request added before; the task is taken out of the list, so it runs only once.
     */
    public void startTask(DownloadRequest request, final DownloadListener listener) {
        final DownloadRequest task;
        synchronized (tasks) {
            task = tasks.remove(request.getKey());
        }
        if (task == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task, listener);
            }
        });
    }

    private void download(DownloadRequest request, final DownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStart();
            }
        });
        final File file = request.getFile();
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            long current = 0;
            long startTime = SystemClock.elapsedRealtime();
            long lastPost = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                long now = SystemClock.elapsedRealtime();
                // When the size is known, progress goes out at most every 200 ms and once at the
                // end; the speed is in bytes per millisecond, about KB/s.
                if (total > 0 && (now - lastPost >= 200 || current == total)) {
                    lastPost = now;
                    final long downloaded = current;
                    final int speed = (int) (current / Math.max(1, now - startTime));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadProgress(downloaded, total, speed);
                        }
                    });
                }
            }
            out.close();
            out = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSuccess(file.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFail();
                }
            });
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
