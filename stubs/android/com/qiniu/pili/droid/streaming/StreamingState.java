/* Stand-in for the Pili streaming SDK's states (a camera streaming device, not served here). */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    /** The camera is open and streaming may start. */
    READY,
    /** The stream is being published. */
    STREAMING,
    /** Publishing stopped. */
    SHUTDOWN,
    /** The camera could not be opened (no CAMERA permission). */
    OPEN_CAMERA_FAIL,
    /** The microphone could not be recorded (no RECORD_AUDIO permission). */
    AUDIO_RECORDING_FAIL
}
