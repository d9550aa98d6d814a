/* Stand-in for the Pili streaming SDK's preview frame callback (a camera streaming device, not
   served here). */
package com.qiniu.pili.droid.streaming;

public interface StreamingPreviewCallback {

    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long tsInNanoTime);
}
