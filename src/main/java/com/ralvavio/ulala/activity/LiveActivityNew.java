/*
 * Runs the broadcaster side of a live room. onCreate builds the layout and reads the room's push
 * address, and initStreaming sets up a MediaStreamingManager with audio, video, camera, microphone
 * and DNS settings before resuming it. The manager reports back through the callback interfaces
 * this class implements: READY records the zoom limit and schedules the start message, and
 * SHUTDOWN schedules it again unless the activity is closing. Zoom and beauty changes become
 * numbered messages on streamingHandler, which shares the muted, beautyOn and zoomLevel fields
 * with their senders, while flash and camera flip call the manager directly. Preview frames are
 * drawn by a VideoRenderer that follows the surface callbacks, and onDestroy tears the manager
 * down through releaseResources.
 */
package com.ralvavio.ulala.activity;

import android.animation.LayoutTransition;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.VideoRenderer;
import com.ralvavio.ulala.fragment.GameFragment;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.Bubble;
import com.ralvavio.ulala.view.BlankDialog;
import com.ralvavio.ulala.view.ChatBar;
import com.ralvavio.ulala.view.DanmaView;
import com.ralvavio.ulala.view.LiveSettingsPopup;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

/**
 * Live broadcaster screen: captures the camera, pushes it through MediaStreamingManager, and
 * routes most streaming control through streamingHandler so calls land on the main looper in
 * message order.
 */
public class LiveActivityNew extends LiveRoomActivity implements View.OnClickListener, LiveSettingsPopup.LiveSettingsListener, AudioSourceCallback, StreamStatusCallback, StreamingPreviewCallback, StreamingSessionListener, StreamingStateChangedListener, SurfaceTextureCallback {
    /**
     * Created and prepared in initStreaming; every handler case, gesture and callback below calls
     * it, so they all rely on onCreate having run initStreaming first.
     */
    protected MediaStreamingManager streamingManager;
    protected StreamingProfile streamingProfile;
    protected CameraStreamingSetting cameraSetting;
    protected MicrophoneStreamingSetting microphoneSetting;
    /**
     * Draws each preview texture handed over by onDrawFrame; the surface callbacks initialise,
     * resize and release it.
     */
    private VideoRenderer videoRenderer = new VideoRenderer();
    private BlankDialog liveOverlay;
    /**
     * Built lazily, either by the delayed check in onCreate or by the first game button tap, then
     * reused for later taps.
     */
    private GameFragment gameFragment;
    private ImageView moreButton, gameButton;
    /**
     * muted and beautyOn are flipped only inside streamingHandler (messages 3 and 4); torchOn is
     * flipped on a background thread in onFlashChanged.
     */
    private boolean muted, beautyOn, torchOn;
    /**
     * chooseCameraFacing picks the front camera only when this is 1 and a front camera exists;
     * onCreate replaces the default 1 with the intent extra, which itself defaults to 0.
     */
    private int cameraPosition = 1;
    /**
     * Ordinal of the CAMERA_FACING_ID in use; onFlipChanged advances it modulo the device's camera
     * count.
     */
    private int cameraFacingIndex;
    /**
     * Created on the first tap of the more button and kept for later toggles.
     */
    private LiveSettingsPopup cameraMenu = null;
    /**
     * zoomLevel is the target that message 2 sends to the manager, and applyZoom keeps it within
     * 0..maxZoom; maxZoom is read from the manager on READY and stays 0 until then.
     */
    private int zoomLevel = 0, maxZoom;
    /**
     * Set true from a worker thread once startStreaming succeeds; nothing in this class sets it
     * back to false.
     */
    boolean streamingStarted = false;
    /**
     * Set on READY and cleared in onPause when closing, so taps and zoom reach the manager only
     * after it has reported READY.
     */
    private boolean previewReady;

    /**
     * setContentView must come before initLayout and initStreaming because both look up views by
     * id. If roomInfo is null, the push address stays empty and initStreaming still runs with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_new);
        String pushUrl = "";
        initLayout();
        if (roomInfo != null) {
            setupRoom(roomInfo);
            pushUrl = roomInfo.getPush();
            loadCustomGifts(roomInfo.getUid());
        }
        // Read before initStreaming, since chooseCameraFacing inside it consults cameraPosition.
        cameraPosition = getIntent().getIntExtra("cameraPosition", 0);

        initStreaming(pushUrl);

        // One second later, pre-creates the game fragment and shows the game button when the room
        // has a game URL and the SDK level reaches the "gameAndroidVer" preference; any exception
        // here, such as from a null roomInfo, is caught.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int androidVer = AppUtils.getIntPref(LiveActivityNew.this, "gameAndroidVer");
                    if (!TextUtils.isEmpty(roomInfo.getGamePlayUrl()) && Build.VERSION.SDK_INT >= androidVer && gameFragment == null) {
                        gameFragment = GameFragment.newInstance(roomInfo.getGamePlayUrl());
                        gameButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    liveOverlay = null;
                }
            }
        }, 1000);
    }

    /**
     * DNS lookups try the DnspodFree resolver, then the system resolver, then a UDP resolver; both
     * DnspodFree and the UDP resolver ask ServerConfig.dnsServer. If that address fails to build,
     * the third entry stays null.
     */
    private static DnsManager createDnsManager() {
        IResolver dnspod = new DnspodFree(ServerConfig.dnsServer);
        IResolver system = AndroidDnsServer.defaultResolver();
        Resolver udp = null;
        try {
            udp = new Resolver(InetAddress.getByName(ServerConfig.dnsServer));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{dnspod, system, udp});
    }

    /**
     * Only called from releaseResources, which wraps it in a try so that a failing destroy is
     * tracked instead of thrown.
     */
    private void stopAndDestroyStreaming() {
        trackEvent("停止录制","停止录制");
        streamingManager.destroy();
    }

    @Override
    protected void onDestroy() {
        // Any exception from releasing is swallowed so that super.onDestroy still runs.
        try {
            releaseResources();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Codes: 0 starts streaming, 1 stops it, 2 applies zoomLevel, 3 toggles mute, 4 toggles the
     * beauty filter, and anything else is logged as invalid. Senders check hasMessages first, so
     * repeated gestures collapse into one pending message per code.
     */
    protected Handler streamingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // startStreaming runs on a new thread rather than on the main looper, so
                    // streamingStarted is written from that thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            boolean res = streamingManager.startStreaming();
                            if (res) {
                                streamingStarted = true;
                            }
                            Log.i("Ulala", "res:" + res);
                        }
                    }).start();

                    break;
                case 1:
                    streamingManager.stopStreaming();
                    break;
                case 2:
                    // zoomLevel is read at delivery time, so the last value applyZoom set during
                    // the 33 ms delay is the one applied.
                    streamingManager.setZoomValue(zoomLevel);
                    break;
                case 3:
                    muted = !muted;
                    streamingManager.mute(muted);
                    break;
                case 4:
                    // Toggles rather than taking a value, so beautyOn matches the actual filter
                    // only while each change sends exactly one message.
                    beautyOn = !beautyOn;
                    streamingManager.setVideoFilterType(beautyOn ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
                    break;
                default:
                    Log.e("Ulala", "Invalid message");
                    break;
            }
        }
    };

    /**
     * Creates the fragment if the delayed check in onCreate did not, then adds it over
     * R.id.container on the back stack so that Back removes it.
     */
    private void showGameFragment() {
        if (gameFragment == null) {
            gameFragment = GameFragment.newInstance(roomInfo.getGamePlayUrl());
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, gameFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The first tap creates the popup and shows it at moreButton; later taps dismiss it if it is
     * showing and show it again otherwise.
     */
    private void toggleCameraMenu() {
        if (cameraMenu == null) {
            cameraMenu = new LiveSettingsPopup(this, LiveActivityNew.this);
            cameraMenu.showAtAnchor(moreButton);
        } else if (cameraMenu.isShowing()) {
            cameraMenu.dismiss();
        } else {
            cameraMenu.showAtAnchor(moreButton);
        }
    }

    /**
     * Starts from defaults (video 10, audio 10, size level 1, bitrate priority), then overrides
     * them from the comma-separated push-profile preference. Four or more fields set video
     * quality, audio quality, size level and RC mode, where 1 means quality priority and anything
     * else bitrate priority. Six or more fields also set adaptive bitrate and fps control, each on
     * only when its field is 1. For example, "20,10,1,1,1,0" gives video 20, quality priority,
     * adaptive bitrate on and fps control off, while fewer than four fields keep the defaults.
     */
    private void applyStreamingQuality(StreamingProfile sp) {

        String params = AppUtils.getPushProfileParams(this);
        sp.setVideoQuality(10)
                .setAudioQuality(10)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY);
        if (AppUtils.isNullOrEmpty(params)) {
            return;
        }
        String paramsArr[] = params.split(",");
        if (paramsArr == null) {
            return;
        }
        if (paramsArr.length > 3) {
            sp.setVideoQuality(AppUtils.parseIntSafe(paramsArr[0]))
                    .setAudioQuality(AppUtils.parseIntSafe(paramsArr[1]))
                    .setEncodingSizeLevel(AppUtils.parseIntSafe(paramsArr[2]))
            ;
            int mode = AppUtils.parseIntSafe(paramsArr[3]);
            if (mode == 1) {
                sp.setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
            } else {
                sp.setEncoderRCMode(StreamingProfile.EncoderRCModes.BITRATE_PRIORITY);
            }
        }
        if (paramsArr.length > 5) {
            if (AppUtils.parseIntSafe(paramsArr[4]) == 1)
                sp.setAdaptiveBitrateEnable(true);
            else
                sp.setAdaptiveBitrateEnable(false);

            if (AppUtils.parseIntSafe(paramsArr[5]) == 1)
                sp.setFpsControllerEnable(true);
            else
                sp.setFpsControllerEnable(false)
            ;
        }
    }

    /**
     * Builds the profile, camera and microphone settings, creates the manager on the preview views
     * and prepares it. All listeners are registered after prepare, and resume is called only after
     * that.
     */
    private void initStreaming(String pushUrl) {

        // 44100 Hz sample rate and 96 * 1024 bits per second.
        StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 96 * 1024);    //  96 Kbps

        // Both preferences are scaled by 1024 and averaged: min 400 and max 800 give (409600 +
        // 819200) / 2 = 614400.
        int miniRate = 1024 * AppUtils.getMinPushRate(this);

        int maxRate = 1024 * AppUtils.getMaxPushRate(this);

        int videoRate = (miniRate + maxRate) / 2;

        // When the preferences add up to zero or less, for example both unset, the rate falls back
        // to 600 * 1024 = 614400.
        if (videoRate <= 0) {
            videoRate = 600 * 1024;
        }

        // 30 fps with the averaged bitrate.
        StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(30, videoRate, 48);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
        streamingProfile = new StreamingProfile();
        try {
            // A malformed push address is only logged, and setup continues.
            streamingProfile.setPublishUrl(pushUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Quality settings go in before the AV profile, DNS manager, status config and sending
        // buffer are chained on.
        applyStreamingQuality(streamingProfile);
        streamingProfile
                .setAVProfile(avProfile)
                .setDnsManager(createDnsManager())
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));

        // The ordinal is stored so that onFlipChanged cycles onward from the camera chosen here.
        CameraStreamingSetting.CAMERA_FACING_ID facingId = chooseCameraFacing();
        cameraFacingIndex = facingId.ordinal();
        cameraSetting = new CameraStreamingSetting();
        cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setCameraFacingId(facingId)
                .setBuiltInFaceBeautyEnabled(true)
                .setResetTouchFocusDelayInMs(3000)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.LARGE)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9).setFaceBeautySetting(createFaceBeautySetting())
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

        // Matches the beauty filter set just above, so the first message 4 turns the filter off.
        beautyOn = true;
        microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(false);
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // Software video and audio codecs; onRecordAudioFailedHandled later switches to software
        // video alone.
        streamingManager = new MediaStreamingManager(this, afl, glSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        WatermarkSetting watermarkSetting = new WatermarkSetting(this);
        watermarkSetting.setResourceId(
                R.drawable.balala)
                .setAlpha(100)
                .setCustomPosition(0.8f, 0.1f)
                .setInJustDecodeBoundsEnabled(true)
                .setSize(WatermarkSetting.WATERMARK_SIZE.SMALL);
        streamingManager.prepare(cameraSetting, microphoneSetting, streamingProfile);
        streamingManager.setStreamingStateListener(this);
        streamingManager.setSurfaceTextureCallback(this);
        streamingManager.setStreamingSessionListener(this);
        streamingManager.setStreamStatusCallback(this);
        streamingManager.setAudioSourceCallback(this);

        streamingManager.resume();
    }

    /**
     * Wires every bottom-bar button to onClick. The record button is hidden below Lollipop,
     * matching the check in onClick. The game button is hidden when there is no room, no game URL,
     * or an SDK level under the "gameAndroidVer" preference; the delayed task in onCreate may show
     * it again later.
     */
    private void initBottomBar() {
        trackEvent("初始化底端页面","初始化底端页面");
        // bottom bar
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        ImageView chatButton = (ImageView) findViewById(R.id.iv_chat);
        ImageView shareButton = (ImageView) findViewById(R.id.iv_share);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        ImageView auctionButton = (ImageView) findViewById(R.id.iv_auction);
        ImageView recordButton = (ImageView) findViewById(R.id.iv_record);
        gameButton = (ImageView) findViewById(R.id.iv_game);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            recordButton.setVisibility(View.GONE);

        chatBar = (ChatBar) findViewById(R.id.chat_bar);
        chatBar.setListener(this);
        chatButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        auctionButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);

        int androidVer = AppUtils.getIntPref(this, "gameAndroidVer");
        if (roomInfo == null || TextUtils.isEmpty(roomInfo.getGamePlayUrl()) || Build.VERSION.SDK_INT < androidVer) {
            gameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the room top fragment for roomInfo; a failure there is caught and logged, so the close
     * button below is still wired.
     */
    private void initTopBar() {
        trackEvent("初始化顶端页面","初始化顶端页面");
        // top bar
        try {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            roomMemberManager = RoomTopFragment.newInstance(roomInfo);
            ft.add(R.id.room_top_layout, roomMemberManager);
            ft.commit();
            fitStatusBar((ViewGroup) findViewById(R.id.room_top_layout));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View closeBtn = findViewById(R.id.rl_close);
        fitStatusBar(closeBtn);
        closeBtn.setOnClickListener(this);
    }

    /**
     * Order of preference: a third camera if the device reports one, then the front camera when
     * cameraPosition is 1, then the back camera. For example, cameraPosition 0 on a phone with
     * only front and back cameras gives BACK.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacing() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }

        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) && cameraPosition == 1) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        }

        return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    }

    /**
     * A tap first closes the chat input when panelHidden is set, then, once the preview is ready,
     * passes the tap point to the manager.
     */
    @Override
    public void onRoomTap(MotionEvent e) {
        Log.i("Ulala", "onSingleTapUp X:" + e.getX() + ",Y:" + e.getY());
        if (panelHidden) {
            closeChatInput();
        }
        if (previewReady)
            streamingManager.doSingleTapUp((int) e.getX(), (int) e.getY());
    }

    /**
     * Accumulated pinch scale, carried across gestures and clamped to 0.01..1.0.
     */
    private float pinchScale = 1.0f;

    /**
     * Multiplies in each step's factor and clamps, so pinching out past 1.0 holds at full zoom.
     * For example, a scale of 0.5 times a factor of 1.5 gives 0.75, and with maxZoom 40, applyZoom
     * sets zoomLevel to 30.
     */
    @Override
    public void onPinchScale(ScaleGestureDetector detector) {
        pinchScale *= detector.getScaleFactor();
        pinchScale = Math.max(0.01f, Math.min(pinchScale, 1.0f));
        applyZoom(pinchScale);
    }

    /**
     * The value argument is ignored and message 4 toggles beautyOn; a tap made while a toggle is
     * still queued is dropped.
     */
    @Override
    public void onBeautyChanged(boolean value) {
        trackEvent("开启美颜","开启美颜");
        if (!streamingHandler.hasMessages(4)) {
            streamingHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Maps the factor to an integer level in 0..maxZoom and queues message 2 to run 33 ms later.
     * Returns true only when it queues a new message. If one is already pending, zoomLevel is
     * still updated and that message applies it. Returns false before READY or when zoom is
     * unsupported.
     */
    public boolean applyZoom(float factor) {
        boolean res = false;
        if (previewReady && streamingManager.isZoomSupported()) {
            zoomLevel = (int) (maxZoom * factor);
            zoomLevel = Math.min(zoomLevel, maxZoom);
            zoomLevel = Math.max(0, zoomLevel);
            Log.d("Ulala", "zoom ongoing, scale: " + zoomLevel + ",factor:" + factor + ",maxZoom:" + maxZoom);
            if (!streamingHandler.hasMessages(2)) {
                streamingHandler.sendMessageDelayed(streamingHandler.obtainMessage(2), 33);
                res = true;
            }
        }
        return res;
    }

    @Override
    public void onFollowClick(View v) {

    }


    /**
     * The value is ignored: torchOn flips and the light call runs on a new thread.
     */
    @Override
    public void onFlashChanged(boolean value) {
        trackEvent("开启闪光灯","开启闪光灯");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!torchOn) {
                    torchOn = true;
                    streamingManager.turnLightOn();
                } else {
                    torchOn = false;
                    streamingManager.turnLightOff();
                }
            }
        }).start();

    }

    /**
     * The value is ignored. Advances the index modulo the camera count and maps it back by
     * ordinal; an index equal to neither BACK's nor FRONT's ordinal selects 3RD. With two cameras,
     * the index alternates between 0 and 1.
     */
    @Override
    public void onFlipChanged(boolean value) {
        trackEvent("切换摄像头","切换摄像头");
        cameraFacingIndex = (cameraFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
        CameraStreamingSetting.CAMERA_FACING_ID facingId;
        if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        } else if (cameraFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        Log.i("Ulala", "switchCamera:" + facingId);
        streamingManager.switchCamera(facingId);
    }

    /**
     * Releases the parent's resources first, then destroys the streaming; a failure there is
     * tracked with its message and logged rather than thrown.
     */
    @Override
    public void releaseResources() {
        trackEvent("释放资源","释放资源");
        super.releaseResources();
        try {
            stopAndDestroyStreaming();
        } catch (Exception e) {
            trackEvent("释放资源录播异常",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Total A/V bitrate from the previous status report; onResume resets it to 0, so the first
     * report after resuming cannot trigger the warning.
     */
    private int lastBitrate = 0;

    /**
     * The base rate comes from a preference that defaults to 200 when 0, scaled by 1024. With a
     * base of 204800, a previous 250000 and a current 180000 show the toast; a following 150000
     * does not, because the previous value is no longer above the base. A value exactly equal to
     * the base counts as neither above nor below.
     */
    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        int baseRate = AppUtils.getIntPref(UApp.getInstance(), "baseRate");
        if (baseRate == 0) {
            baseRate = 200;
        }

        baseRate *= 1024;

        // warn once the bitrate falls from above the base rate to below it
        if (streamStatus.totalAVBitrate < baseRate && lastBitrate > baseRate) {
            Toast.makeText(this, R.string.low_rate_alert, Toast.LENGTH_SHORT).show();
        }
        lastBitrate = streamStatus.totalAVBitrate;
    }

    /**
     * Routes clicks from the bottom bar, close button and unread badge; the record action repeats
     * the Lollipop check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat:
                trackEvent("主播聊天","主播聊天");
                openChatInput();
                break;
            case R.id.iv_more:
                trackEvent("摄像头设置","摄像头设置");
                toggleCameraMenu();
                break;
            case R.id.iv_auction:
                trackEvent("显示拍卖窗口","显示拍卖窗口");
                showAuctionList();
                break;
            case R.id.iv_share:
                trackEvent("主播分享","主播分享");
                shareRoom();
                break;
            case R.id.iv_record:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    startRecording();
                break;
            case R.id.iv_game:
                showGameFragment();
                break;
            case R.id.rl_close:
                onCloseClick(null);
                break;
            case R.id.tv_unread:
                scrollToLatestMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
        return true;
    }

    /**
     * Returns null when the list is null or no size reaches 480; for the list 640x360, 1280x720,
     * it returns 1280x720.
     */
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        // first offered size that is at least 480 pixels high
        if (list != null) {
            for (Camera.Size size : list) {
                if (size.height >= 480) {
                    return size;
                }
            }
        }
        return null;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {
    }

    /**
     * When audio recording fails, switches to software video only and restarts streaming,
     * returning true whatever the restart result.
     */
    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
        streamingManager.startStreaming();
        return true;
    }

    /**
     * Reports back whether restarting the stream succeeded.
     */
    @Override
    public boolean onRestartStreamingHandled(int i) {
        Log.i("Ulala", "onRestartStreamingHandled");
        return streamingManager.startStreaming();
    }

    /**
     * Binds the room views to inherited fields; messageAdapter is attached here, then the bottom
     * and top bars are wired.
     */
    protected void initLayout() {
        trackEvent("初始化整个页面","初始化整个页面");
        fullScreenGiftLayout = (RelativeLayout) findViewById(R.id.full_screen_gift);
        messageList = (ListView) findViewById(R.id.msg_list);
        messageList.setLayoutTransition(new LayoutTransition());
        giftBannerLayout = (LinearLayout) findViewById(R.id.ll_gift);
        bubbleView = (Bubble) findViewById(R.id.bubble);
        danmakuView = (DanmaView) findViewById(R.id.danmakuview);
        messageList.setAdapter(messageAdapter);
        sidePanel = (ViewGroup) findViewById(R.id.overlay);
        unreadBadge = (TextView) findViewById(R.id.tv_unread);
        unreadBadge.setOnClickListener(this);

        initBottomBar();
        initTopBar();
    }

    /**
     * Clears every pending message and posted runnable, including queued zoom and beauty toggles,
     * then schedules a single start 50 ms later, so repeated READY or SHUTDOWN events lead to one
     * start.
     */
    protected void scheduleStartStreaming() {
        streamingHandler.removeCallbacksAndMessages(null);
        streamingHandler.sendMessageDelayed(streamingHandler.obtainMessage(0), 50);
    }

    /**
     * Defaults are 1.0, 1.0 and 0.8; a preference with exactly three comma-separated values
     * replaces all of them. For example, "0.5,0.7,0.6" gives 0.5, 0.7 and 0.6, while two or four
     * values keep the defaults.
     */
    private CameraStreamingSetting.FaceBeautySetting createFaceBeautySetting() {
        String params = AppUtils.getBeautyParams(this);
        float beautyLevel = 1.0f;
        float whiten = 1.0f;
        float redden = 0.8f;
        if (!AppUtils.isNullOrEmpty(params)) {
            String[] arr = params.split(",");
            if (arr != null && arr.length == 3) {
                beautyLevel = AppUtils.parseFloatSafe(arr[0]);
                whiten = AppUtils.parseFloatSafe(arr[1]);
                redden = AppUtils.parseFloatSafe(arr[2]);
            }
        }
        CameraStreamingSetting.FaceBeautySetting setting = new CameraStreamingSetting.FaceBeautySetting(beautyLevel, whiten, redden);
        return setting;
    }

    /**
     * Passes the texture and its size to the renderer and returns whatever drawFrame gives back.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {
        return videoRenderer.drawFrame(texId, texWidth, texHeight);
    }

    /**
     * The renderer is set up here, when the GL surface is created, before any frame is drawn.
     */
    @Override
    public void onSurfaceCreated() {
        videoRenderer.init(this);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        videoRenderer.setSize(width, height);
    }

    /**
     * Frees the renderer along with the surface; a new surface calls init again.
     */
    @Override
    public void onSurfaceDestroyed() {
        videoRenderer.release();
    }

    /**
     * READY marks the preview usable, caches maxZoom and schedules the start. Camera and audio
     * failures both show the camera-permission message, posted to the main looper. SHUTDOWN
     * schedules a restart unless closing is set.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        Log.d("Ulala", "onStateChanged: " + streamingState);
        switch (streamingState) {
            case READY:
                previewReady = true;
                maxZoom = streamingManager.getMaxZoom();
                scheduleStartStreaming();
                break;
            case OPEN_CAMERA_FAIL:
                streamingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showInfoDialog(LiveActivityNew.this, getString(R.string.message_permission_camera));
                    }
                });
                break;
            case AUDIO_RECORDING_FAIL:
                streamingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showInfoDialog(LiveActivityNew.this, getString(R.string.message_permission_camera));
                    }
                });
                break;
            case SHUTDOWN:
                if (!closing)
                    scheduleStartStreaming();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastBitrate = 0;
    }

    /**
     * Only when closing: clears previewReady so taps and zoom stop, drops pending handler work so
     * no start fires, and pauses the manager; exceptions are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (closing)
            try {
                previewReady = false;
                streamingHandler.removeCallbacksAndMessages(null);
                streamingManager.pause();
            } catch (Exception e) {
            }
    }

    /**
     * Paired with onStop so page tracking spans the time the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"播放直播页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"播放直播页面");
    }
}
