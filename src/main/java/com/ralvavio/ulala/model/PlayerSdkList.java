/*
 * Holds one player SDK choice per platform, android and ios, as ints. The constants KSY_PLAYER (0)
 * and PL_PLAYER (10) are the values defined here, and nothing in the class limits the fields to
 * them.
 */
package com.ralvavio.ulala.model;

public class PlayerSdkList {
    public static final int KSY_PLAYER = 0;
    public static final int PL_PLAYER = 10;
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
