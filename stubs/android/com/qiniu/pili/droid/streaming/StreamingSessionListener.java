/* Stand-in for the Pili streaming SDK's session listener (a camera streaming device, not served
   here): lets the app react to failures. */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {

    /** Return true when the app has dealt with the failed audio recording itself. */
    boolean onRecordAudioFailedHandled(int code);

    /** Return true when the app has restarted the stream itself. */
    boolean onRestartStreamingHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);
}
