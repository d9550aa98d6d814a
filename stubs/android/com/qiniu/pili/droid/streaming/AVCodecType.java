/* Stand-in for the Pili streaming SDK's encoder choice (a camera streaming device, not served here). */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    /** Video and audio (audio needs the microphone). */
    SW_VIDEO_WITH_SW_AUDIO_CODEC,
    /** Video only. */
    SW_VIDEO_CODEC
}
