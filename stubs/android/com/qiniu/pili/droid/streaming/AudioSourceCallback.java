/* Stand-in for the Pili streaming SDK's microphone data callback (a camera streaming device, not
   served here). */
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {

    void onAudioSourceAvailable(ByteBuffer buffer, int size, long tsInNanoTime, boolean endOfStream);
}
