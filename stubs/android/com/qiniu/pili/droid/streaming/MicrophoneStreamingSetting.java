/* Stand-in for the Pili streaming SDK's microphone settings (a camera streaming device, not served
   here). */
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {

    private boolean bluetoothScoEnabled;

    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        this.bluetoothScoEnabled = enabled;
        return this;
    }
}
