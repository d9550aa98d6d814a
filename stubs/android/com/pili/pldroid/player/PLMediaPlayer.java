/* Stand-in for the PLDroid media player (a video renderer, not served here): nothing is decoded or
   drawn. It follows the player's state rules and reports through the listeners the app sets, on the
   main thread: prepareAsync checks the address (rtmp, rtsp, http(s) or file URL with a host, or an
   existing local file) and reports onPrepared, a 640x360 video size and a full buffer, or onError
   with code -1 (then onCompletion if the error was not handled) for an empty or invalid address.
   Stopping a playing player reports onCompletion; nothing is reported after reset or release. */
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class PLMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer player, int width, int height, int sarNum, int sarDen);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer player, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        /** Return true when the error was handled. */
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    /** Hardware decoding failed (never reported here, as nothing is decoded). */
    public static final int ERROR_CODE_HW_DECODE_FAILURE = -2;

    private static final int ERROR_CODE_INVALID_URI = -1;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, ERROR, RELEASED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AVOptions options;

    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    private State state = State.IDLE;
    private String dataSource;
    private SurfaceHolder display;
    private int wakeMode;
    private long positionMs;
    private long playingSince;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options != null ? options : new AVOptions();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setWakeMode(Context context, int mode) {
        wakeMode = mode;
    }

    public void setDisplay(SurfaceHolder holder) {
        checkNotReleased();
        display = holder;
    }

    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource called in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync called in state " + state);
        }
        state = State.PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPreparing();
            }
        });
    }

    public void start() {
        if (state == State.STARTED) {
            return;
        }
        if (state != State.PREPARED) {
            throw new IllegalStateException("start called in state " + state);
        }
        state = State.STARTED;
        playingSince = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (state == State.STARTED) {
            positionMs = getCurrentPosition();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != State.RELEASED && completionListener != null) {
                        completionListener.onCompletion(PLMediaPlayer.this);
                    }
                }
            });
        }
        if (state == State.PREPARING || state == State.PREPARED || state == State.STARTED) {
            state = State.STOPPED;
        }
    }

    public void reset() {
        checkNotReleased();
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        dataSource = null;
        positionMs = 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
        display = null;
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    public long getCurrentPosition() {
        if (state == State.STARTED) {
            return positionMs + SystemClock.elapsedRealtime() - playingSince;
        }
        return positionMs;
    }

    /** Live streams cannot seek, so the call is ignored for them. */
    public void seekTo(long msec) {
        if (state != State.PREPARED && state != State.STARTED && state != State.STOPPED) {
            throw new IllegalStateException("seekTo called in state " + state);
        }
        if (options.getInteger(AVOptions.KEY_LIVE_STREAMING, 0) == 1) {
            return;
        }
        positionMs = Math.max(0, msec);
        playingSince = SystemClock.elapsedRealtime();
    }

    private void finishPreparing() {
        if (state != State.PREPARING) {
            return;
        }
        if (!isPlayable(dataSource)) {
            state = State.ERROR;
            boolean handled = errorListener != null
                    && errorListener.onError(this, ERROR_CODE_INVALID_URI);
            if (!handled && state == State.ERROR && completionListener != null) {
                completionListener.onCompletion(this);
            }
            return;
        }
        state = State.PREPARED;
        positionMs = 0;
        if (options.getInteger(AVOptions.KEY_START_ON_PREPARED, 0) == 1) {
            start();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (isPrepared() && videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
        if (isPrepared() && bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, 100);
        }
    }

    private boolean isPrepared() {
        return state == State.PREPARED || state == State.STARTED;
    }

    private static boolean isPlayable(String address) {
        if (address == null || address.trim().isEmpty()) {
            return false;
        }
        if (address.startsWith("/")) {
            return new File(address).isFile();
        }
        try {
            URI uri = new URI(address.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("file")) {
                return uri.getPath() != null && new File(uri.getPath()).isFile();
            }
            return (scheme.equals("rtmp") || scheme.equals("rtsp")
                    || scheme.equals("http") || scheme.equals("https"))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private void checkNotReleased() {
        if (state == State.RELEASED) {
            throw new IllegalStateException("The player has been released");
        }
    }
}
