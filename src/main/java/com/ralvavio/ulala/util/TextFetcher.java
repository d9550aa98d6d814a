/*
 * Downloads a URL's body with a GET request and hands the text back through a Handler. fetchAsync
 * runs fetchText on a new thread. fetchText reads the whole stream into memory, decodes it as
 * UTF-8 and stores it in body, then sends a message that the handler turns into onTextLoaded. Any
 * failure is printed and produces no callback.
 */
package com.ralvavio.ulala.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFetcher {
    private String body;
    private final int MSG_TEXT = 1;
    private final int MSG_BYTES = 2;

    private byte[] data = null;

    public interface TextCallback {
        void onTextLoaded(String text);
    }

    public interface BytesCallback {
        void onBytesLoaded(byte[] bytes);
    }

    private TextCallback textCallback;
    private BytesCallback bytesCallback;

    public TextFetcher() {

    }

    public TextFetcher(TextCallback callback) {
        textCallback = callback;
    }

    /**
     * Handler() binds to the Looper of the thread that creates the fetcher, so callbacks run
     * there; create it on a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TEXT) {
                // With the no-argument constructor no text callback is set, so nothing is
                // delivered; the BytesCallback is never assigned or sent.
                if (textCallback != null) {
                    textCallback.onTextLoaded(body);
                }
            } else if (msg.what == MSG_BYTES) {
                bytesCallback.onBytesLoaded(data);
            }
        }
    };

    public void fetchText(final String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
            // Connecting and each read get three seconds; a timeout lands in the catch, and no
            // callback is sent.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                byteOutputStream.write(buffer, 0, count);
            }
            body = new String(byteOutputStream.toByteArray(), "UTF-8");
            // body is assigned before the message is sent, so the handler reads the finished text.
            handler.sendEmptyMessage(MSG_TEXT);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread; the result comes back through the handler, not on that
     * thread.
     */
    public void fetchAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchText(url);
            }
        }).start();

    }
}
