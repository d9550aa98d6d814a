package com.ralvavio.ulala;

import android.content.Context;

/**
 * Per-frame hook between the camera preview and the encoder of a live broadcast. It keeps the
 * surface size and hands each camera texture on to the encoder as it is; the face-beauty filter
 * is applied by the streaming manager itself.
 */
public class VideoRenderer {
    private Context context;
    private int surfaceWidth;
    private int surfaceHeight;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Returns the texture the encoder should use for this frame.
     */
    public int drawFrame(int texId, int texWidth, int texHeight) {
        return texId;
    }

    public void release() {
        context = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
    }
}
