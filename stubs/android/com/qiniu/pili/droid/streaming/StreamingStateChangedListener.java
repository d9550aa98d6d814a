/* Stand-in for the Pili streaming SDK's state listener (a camera streaming device, not served here). */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {

    void onStateChanged(StreamingState state, Object extra);
}
