/* Stand-in for the Pili streaming SDK's stream status callback (a camera streaming device, not
   served here). */
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {

    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
