package com.ralvavio.ulala.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's external cache.
 */
public class FileUtil {

    /** The external cache's size, formatted for display (e.g. "1.2 MB"). */
    public static String getExternalStorageSize(Context context) {
        return Formatter.formatFileSize(context, sizeOf(context.getExternalCacheDir()));
    }

    public static void clearExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
