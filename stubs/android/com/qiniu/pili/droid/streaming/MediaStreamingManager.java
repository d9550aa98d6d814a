/* Stand-in for the Pili camera streaming manager (a camera streaming device, not served here): no
   camera, microphone or network is used. It keeps the settings and reports through the listeners
   the app sets, on the main thread: after prepare and resume, READY (or OPEN_CAMERA_FAIL when the
   CAMERA permission is not granted); after startStreaming, STREAMING and then a stream status every
   StreamStatusConfig interval (or AUDIO_RECORDING_FAIL and onRecordAudioFailedHandled when audio is
   encoded and RECORD_AUDIO is not granted); SHUTDOWN when a running stream is stopped or paused.
   The GL surface callback and the audio source callback are kept but never called, as there is no
   GL surface or microphone data. */
package com.qiniu.pili.droid.streaming;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {

    private static final String TAG = "MediaStreamingManager";
    private static final int MAX_ZOOM = 30;
    /** Code passed to onRecordAudioFailedHandled when the microphone permission is missing. */
    private static final int AUDIO_PERMISSION_DENIED = 1;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable statusTick = new Runnable() {
        @Override
        public void run() {
            reportStreamStatus();
        }
    };

    private AVCodecType encodingType;
    private StreamingProfile profile;
    private CameraStreamingSetting.CAMERA_FACING_ID facingId;
    private CameraStreamingSetting.VIDEO_FILTER_TYPE videoFilter;

    private StreamingStateChangedListener stateListener;
    private SurfaceTextureCallback surfaceTextureCallback;
    private StreamingSessionListener sessionListener;
    private StreamStatusCallback streamStatusCallback;
    private AudioSourceCallback audioSourceCallback;

    private boolean prepared;
    private boolean resumed;
    private boolean cameraOpen;
    private boolean streaming;
    private boolean destroyed;
    private boolean muted;
    private boolean lightOn;
    private int zoom;

    public MediaStreamingManager(Context context, AspectFrameLayout previewLayout,
                                 GLSurfaceView previewView, AVCodecType encodingType) {
        this.context = context;
        this.encodingType = encodingType;
    }

    public synchronized boolean prepare(CameraStreamingSetting cameraSetting,
                                        MicrophoneStreamingSetting microphoneSetting,
                                        StreamingProfile profile) {
        if (destroyed || cameraSetting == null || profile == null) {
            return false;
        }
        this.profile = profile;
        this.facingId = cameraSetting.facingId;
        this.videoFilter = cameraSetting.videoFilter;
        prepared = true;
        return true;
    }

    public synchronized void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.stateListener = listener;
    }

    public synchronized void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        this.surfaceTextureCallback = callback;
    }

    public synchronized void setStreamingSessionListener(StreamingSessionListener listener) {
        this.sessionListener = listener;
    }

    public synchronized void setStreamStatusCallback(StreamStatusCallback callback) {
        this.streamStatusCallback = callback;
    }

    public synchronized void setAudioSourceCallback(AudioSourceCallback callback) {
        this.audioSourceCallback = callback;
    }

    /** Opens the camera asynchronously; READY or OPEN_CAMERA_FAIL follows. */
    public synchronized boolean resume() {
        if (destroyed || !prepared) {
            return false;
        }
        resumed = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
        return true;
    }

    public void pause() {
        boolean wasStreaming;
        synchronized (this) {
            resumed = false;
            cameraOpen = false;
            lightOn = false;
            wasStreaming = streaming;
            streaming = false;
            mainHandler.removeCallbacks(statusTick);
        }
        if (wasStreaming) {
            postState(StreamingState.SHUTDOWN);
        }
    }

    /** Releases everything; no callback is made afterwards. */
    public synchronized void destroy() {
        destroyed = true;
        resumed = false;
        cameraOpen = false;
        streaming = false;
        lightOn = false;
        stateListener = null;
        surfaceTextureCallback = null;
        sessionListener = null;
        streamStatusCallback = null;
        audioSourceCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts publishing once the camera is READY and a valid publish address is set. Returns false
     * (and reports AUDIO_RECORDING_FAIL) when audio is encoded without the RECORD_AUDIO permission.
     */
    public boolean startStreaming() {
        synchronized (this) {
            if (destroyed || !cameraOpen) {
                return false;
            }
            if (streaming) {
                return true;
            }
            if (profile.publishUrl == null) {
                Log.w(TAG, "No publish address set");
                return false;
            }
            if (encodingType == AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC
                    && !isGranted(Manifest.permission.RECORD_AUDIO)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyState(StreamingState.AUDIO_RECORDING_FAIL);
                        StreamingSessionListener listener;
                        synchronized (MediaStreamingManager.this) {
                            listener = sessionListener;
                        }
                        if (listener != null) {
                            listener.onRecordAudioFailedHandled(AUDIO_PERMISSION_DENIED);
                        }
                    }
                });
                return false;
            }
            streaming = true;
            scheduleStreamStatus();
        }
        postState(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        synchronized (this) {
            if (!streaming) {
                return false;
            }
            streaming = false;
            mainHandler.removeCallbacks(statusTick);
        }
        postState(StreamingState.SHUTDOWN);
        return true;
    }

    public synchronized void updateEncodingType(AVCodecType type) {
        this.encodingType = type;
    }

    public synchronized boolean isZoomSupported() {
        return cameraOpen;
    }

    public synchronized int getMaxZoom() {
        return cameraOpen ? MAX_ZOOM : 0;
    }

    public synchronized void setZoomValue(int value) {
        if (cameraOpen) {
            zoom = Math.max(0, Math.min(value, MAX_ZOOM));
        }
    }

    public synchronized void mute(boolean mute) {
        this.muted = mute;
    }

    public synchronized void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        this.videoFilter = type;
    }

    /** Tap to focus: there is no lens to focus. */
    public void doSingleTapUp(int x, int y) {
    }

    public synchronized boolean turnLightOn() {
        if (!cameraOpen) {
            return false;
        }
        lightOn = true;
        return true;
    }

    public synchronized boolean turnLightOff() {
        if (!cameraOpen) {
            return false;
        }
        lightOn = false;
        return true;
    }

    public synchronized boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        if (!cameraOpen || !CameraStreamingSetting.hasCameraFacing(id)) {
            return false;
        }
        facingId = id;
        return true;
    }

    private void openCamera() {
        StreamingState state;
        synchronized (this) {
            if (destroyed || !resumed || cameraOpen) {
                return;
            }
            if (isGranted(Manifest.permission.CAMERA)) {
                cameraOpen = true;
                state = StreamingState.READY;
            } else {
                state = StreamingState.OPEN_CAMERA_FAIL;
            }
        }
        notifyState(state);
    }

    private void scheduleStreamStatus() {
        StreamingProfile.StreamStatusConfig config = profile.streamStatusConfig;
        if (config != null && config.intervalSec > 0) {
            mainHandler.postDelayed(statusTick, config.intervalSec * 1000L);
        }
    }

    private void reportStreamStatus() {
        StreamStatusCallback callback;
        int bitrate = 0;
        synchronized (this) {
            if (!streaming) {
                return;
            }
            callback = streamStatusCallback;
            StreamingProfile.AVProfile av = profile.avProfile;
            if (av != null) {
                if (av.video != null) {
                    bitrate += av.video.bitrate;
                }
                if (av.audio != null && !muted
                        && encodingType == AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC) {
                    bitrate += av.audio.bitrate;
                }
            }
            scheduleStreamStatus();
        }
        if (callback != null) {
            callback.notifyStreamStatusChanged(new StreamingProfile.StreamStatus(bitrate));
        }
    }

    private void postState(final StreamingState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState(state);
            }
        });
    }

    private void notifyState(StreamingState state) {
        StreamingStateChangedListener listener;
        synchronized (this) {
            listener = stateListener;
        }
        if (listener != null) {
            listener.onStateChanged(state, null);
        }
    }

    private boolean isGranted(String permission) {
        int result = Build.VERSION.SDK_INT >= 23
                ? context.checkSelfPermission(permission)
                : context.checkPermission(permission, Process.myPid(), Process.myUid());
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
