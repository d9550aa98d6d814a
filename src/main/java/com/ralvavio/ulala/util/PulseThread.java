package com.ralvavio.ulala.util;

import android.os.Handler;

/**
 * Background thread that sends an empty message 0 to its handler once every interval while it is
 * not paused. It starts paused; terminate ends the thread for good.
 */
public class PulseThread extends Thread {
    private final Handler handler;
    private final long intervalMillis;
    private volatile boolean paused = true;
    private volatile boolean terminated = false;

    public PulseThread(Handler handler, long intervalMillis) {
        this.handler = handler;
        this.intervalMillis = intervalMillis;
    }

    public void pause() {
        paused = true;
    }

    public void resumePulse() {
        paused = false;
    }

    public void terminate() {
        terminated = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!terminated) {
            try {
                sleep(intervalMillis);
            } catch (InterruptedException e) {
                continue;
            }
            if (!paused && !terminated) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
