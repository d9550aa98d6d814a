/*
 * A TextView that counts down from a number of seconds and shows the time left as mm:ss. Call
 * setSecondTotal before start. start launches a PulseThread that sends messages every
 * intervalMillis to a CountDownHandler. Each message subtracts one interval and either updates the
 * text or, at zero, notifies the listener and stops the thread. Detaching from the window also
 * stops the thread.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvavio.ulala.util.PulseThread;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CountDownTextView extends TextView {
    private int intervalMillis = 1000;
    private long remainingMillis;
    private CountDownTextView.CountDownListener listener;
    private PulseThread timer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterval(int interval) {
    }

    /**
     * Zero is accepted and only negatives throw; 90 seconds becomes 90000 ms.
     */
    public void setSecondTotal(long secondTotal) {
        if(secondTotal < 0L) {
            throw new RuntimeException("secondTotal must greater than 0");
        } else {
            this.remainingMillis = secondTotal * 1000L;
        }
    }

    public void start() {
        // Stops any earlier timer so that only one thread drives the count.
        if(this.timer != null) {
            this.timer.terminate();
        }

        this.timer = new PulseThread(new CountDownTextView.CountDownHandler(this), this.intervalMillis);
        this.timer.start();
        this.timer.resumePulse();
    }

    public void setOnCountEndListener(CountDownTextView.CountDownListener listener) {
        this.listener = listener;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.timer != null) {
            this.timer.terminate();
            this.timer = null;
        }

    }

    /**
     * Holds the view weakly so pending messages do not keep it alive; once the view is collected,
     * ticks do nothing.
     */
    private static class CountDownHandler extends Handler {
        private final WeakReference<CountDownTextView> viewRef;
        private SimpleDateFormat formatter;

        private CountDownHandler(CountDownTextView view) {
            this.viewRef = new WeakReference(view);
            this.formatter = new SimpleDateFormat("mm:ss");
            // UTC makes the Date read as elapsed time rather than local clock time. Minutes wrap
            // past an hour, so 3661000 ms shows 01:01.
            this.formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountDownTextView view = (CountDownTextView)this.viewRef.get();
            if(view != null) {
                // Starting from 90 s, the first tick leaves 89000 ms and shows 01:29.
                view.remainingMillis -= (long)view.intervalMillis;
                if(view.remainingMillis <= 0L) {
                    if(view.listener != null) {
                        view.listener.onCountEnd();
                        if(view.timer != null) {
                            view.timer.terminate();
                            view.timer = null;
                        }
                    }
                } else {
                    Date date = new Date(view.remainingMillis);
                    view.setText(this.formatter.format(date));
                }
            }

        }
    }

    public interface CountDownListener {
        void onCountEnd();
    }
}
