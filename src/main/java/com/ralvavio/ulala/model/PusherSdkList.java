/*
 * Holds one pusher SDK choice per platform, android and ios, as ints. It defines four constants
 * with non-consecutive values: QUPAI 0, QINIU 10, AGORA 20 and TOOLS 90. The setters accept any
 * int.
 */
package com.ralvavio.ulala.model;

public class PusherSdkList {
    public static final int PUSHER_AGORA = 20;
    public static final int PUSHER_QINIU = 10;
    public static final int PUSHER_QUPAI = 0;
    public static final int PUSHER_TOOLS = 90;
    private int android;
    private int ios;

    public int getAndroid() {
        return this.android;
    }

    public int getIos() {
        return this.ios;
    }

    public void setAndroid(int android) {
        this.android = android;
    }

    public void setIos(int ios) {
        this.ios = ios;
    }
}
