/*
 * Plays a room's video through PLMediaPlayer on a SurfaceView, using the live pull URL when the
 * room status is 1 and the replay URL otherwise. preparePlayer builds fresh AVOptions, requests
 * audio focus and calls openPlayer. The surface callback calls openPlayer again when the surface
 * is created; at that point it only reattaches the display to the existing player, and it detaches
 * the display when the surface goes away. Listeners start playback on prepare and hide the loading
 * view, refit the surface for pushSdk 90, restart live streams or skip replays forward on error,
 * and show the ended screen when a replay completes. releaseResources tears the player down and
 * nulls it, and restartPlayer relies on that null to build a new one.
 */
package com.ralvavio.ulala.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLMediaPlayer.OnBufferingUpdateListener;
import com.pili.pldroid.player.PLMediaPlayer.OnCompletionListener;
import com.pili.pldroid.player.PLMediaPlayer.OnErrorListener;
import com.pili.pldroid.player.PLMediaPlayer.OnPreparedListener;
import com.pili.pldroid.player.PLMediaPlayer.OnVideoSizeChangedListener;

import java.io.IOException;

public class PlayActivityNew extends PlayActivity implements
		OnCompletionListener, OnPreparedListener,
		OnVideoSizeChangedListener {

	/**
	 * Null until openPlayer creates it, and null again after releaseResources or restartPlayer;
	 * openPlayer uses that null to choose between building a new player and only reattaching the
	 * display.
	 */
	private PLMediaPlayer player;

	private SurfaceView surfaceView;

	/**
	 * Replaced by a new instance on every preparePlayer call; the error listener edits whichever
	 * instance is current.
	 */
	private AVOptions options;

	@Override
	protected void onRoomViewsReady() {

	}

	/**
	 * Stretches the surface to the full display width, scales its height by the video's aspect
	 * ratio and centres it vertically with a top margin. For a 1080x1920 display and a 640x360
	 * video, the height is 360 * 1080 / 640 = 607.5, cut to 607, and the top margin is (1920 -
	 * 607) / 2 = 656.5, cut to 656.
	 */
	private void fitVideoSize(int videoWidth, int videoHeight, SurfaceView surfaceView) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		int scaledHeight = (int)(videoHeight * 1.0f * displayWidth / videoWidth* 1.0f);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, scaledHeight);
		params.topMargin = (int) ((displayHeight - scaledHeight) / 2.0f);
		surfaceView.setLayoutParams(params);
	}

	/**
	 * With an existing player only the display is set, so a recreated surface resumes on the same
	 * player without preparing it again. Otherwise a new player is built, its listeners are
	 * registered, the source is picked by room status, the display is set and preparation starts;
	 * onPrepared then starts playback. Any exception is printed and swallowed.
	 */
	private void openPlayer() {
		if (player != null) {
			player.setDisplay(surfaceView.getHolder());
		} else {
			try {
				player = new PLMediaPlayer(this, options);
				player.setOnPreparedListener(this);
				player.setOnVideoSizeChangedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(errorListener);
				player.setOnBufferingUpdateListener(bufferingListener);
				player.setOnVideoSizeChangedListener(videoSizeListener);
				// keep the CPU awake while playing
				player.setWakeMode(getApplicationContext(),
						PowerManager.PARTIAL_WAKE_LOCK);
				// Status 1 plays the live pull URL; every other status plays the replay URL.
				if (roomInfo.getStatus() == 1) {
					player.setDataSource(roomInfo.getPull());
				} else {
					player.setDataSource(roomInfo.getReplay());
				}

				player.setDisplay(surfaceView.getHolder());
				// Returns before the stream is ready; playback begins in onPrepared.
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int w, int h, int sarnum, int sarden) {
			// Only rooms whose pushSdk is 90 have their surface refitted to the reported video
			// size; other rooms keep the layout's size.
			if(roomInfo.getPushSdk() == 90){
				fitVideoSize(w, h, surfaceView);
			}
		}
	};

	private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percentage) {

		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
			Log.e("PlayActivityNew", "Error happened, errorCode = " + errorCode);
			switch (errorCode) {
				// A hardware decode failure switches the current options to software decode before
				// the retry below.
				case PLMediaPlayer.ERROR_CODE_HW_DECODE_FAILURE:
					if (options != null) {
						options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_SW_DECODE);
					}
					break;
			}
			// Status 1 rebuilds the whole player. Other statuses seek one second past the current
			// position on the same player, and any exception from that is printed.
			if(roomInfo.getStatus() == 1){
				restartPlayer();
			}else{
				try{
					long currentPosition = player.getCurrentPosition();
					player.seekTo(currentPosition+1000);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			return true;
		}
	};

	@Override
	public void releaseResources() {
		trackEvent("释放资源", "释放资源");
		// Base resources are released first, then the player is stopped, released and its
		// listeners cleared.
		super.releaseResources();
		// The player is nulled last so later calls such as detachPlayerDisplay see no player.
		if (player != null) {
			player.stop();
			player.release();
			player.setOnPreparedListener(null);
			player.setOnVideoSizeChangedListener(null);
			player.setOnCompletionListener(null);
			player.setOnErrorListener(null);
			player.setOnBufferingUpdateListener(null);
			player.setOnVideoSizeChangedListener(null);
			player = null;
		}

	}

	@Override
	public void showLoading() {
		super.showLoading();
		// Only pushSdk 90 rooms get the full-screen loading background. An empty cover URL gives a
		// screen-sized decode of the bundled haze image; otherwise a small version of the cover is
		// shown, blurred with radius 15.
		if(roomInfo.getPushSdk() == 90){
			SimpleDraweeView loadingBg = (SimpleDraweeView) findViewById(R.id.bg);
			loadingBg.setVisibility(View.VISIBLE);
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			if(TextUtils.isEmpty(roomInfo.getCoverUrl())) {
				// Kept in bgBitmap so onPrepared can recycle it once playback starts.
				bgBitmap = BitmapUtil.decodeResourceScaled(
						getResources(), R.drawable.bg_haze, size.x, size.y);
				loadingBg.setImageBitmap(bgBitmap);
			}else{
				String smallCoverUrl = AppUtils.resizeImageUrlBySize(roomInfo.getCoverUrl(), AppUtils.ImageSize2.SMALL);
				final Uri uri = Uri.parse(smallCoverUrl);
				DraweeController blurredController = AppUtils.createBlurredControllerWithRadius(uri, 15);
				loadingBg.setController(blurredController);


			}
		}

	}

	@Override
	public void onCompletion(PLMediaPlayer plMediaPlayer) {
		// Status 0 is a replay, so on completion only a replay opens the live-ended screen; a live
		// stream ending does nothing here.
		if(roomInfo!=null && roomInfo.getStatus() == 0){
			try{
				showLiveEndedWithoutStats();
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rooms whose pushSdk is not 90 are locked to portrait; a null roomInfo leaves the
		// orientation unchanged.
		if(roomInfo!=null && roomInfo.getPushSdk() != 90){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AudioManager audioManager = (AudioManager)UApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// Releases the focus requested in preparePlayer.
		audioManager.abandonAudioFocus(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepared(PLMediaPlayer plMediaPlayer) {
		if (plMediaPlayer != null) {
			plMediaPlayer.start();
		}
		// Once prepared, the loading view is hidden, the background bitmap is recycled and the
		// loading animation is stopped. loadingAnim must hold an AnimationDrawable, or the cast
		// throws.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			BitmapUtil.recycleBitmap(bgBitmap);
			AnimationDrawable loadingDrawable = (AnimationDrawable) loadingAnim.getDrawable();
			loadingDrawable.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int sarNum, int sarDen) {
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// preparePlayer has usually created the player already, so this call mostly binds the
			// new surface to it.
			openPlayer();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player keeps its state without a display until the next surfaceCreated
			// reattaches one.
			detachPlayerDisplay();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		trackPageStart(this,"观看直播页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackPageEnd(this,"观看直播页面");
	}

	@Override
	protected void stopPlayback() {
		// Requires a non-null player; this method does not check for one.
		if (player.isPlaying()) {
			player.stop();
		}
	}

	/**
	 * Builds fresh options and a new player each time, which is also how restartPlayer
	 * restarts a failed live stream.
	 */
	@Override
	protected void preparePlayer() throws IOException {

		surfaceView = (SurfaceView) findViewById(R.id.surface_player);
		surfaceView.getHolder().addCallback(surfaceCallback);
		options = new AVOptions();
		// Status 0 gives 0, which means not live. Any other status, for example 1, gives 1, and 1
		// also turns on delay optimization below.
		int isLiveStreaming = roomInfo.getStatus() == 0? 0: 1;
		// the unit of timeout is ms
		options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
		// The frame timeout is 30,000 ms, and the probe size is 128 * 1024 = 131,072.
		options.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 30 * 1000);
		options.setInteger(AVOptions.KEY_PROBESIZE, 128 * 1024);
		options.setInteger("cache-buffer-duration", 1000);
		options.setInteger("max-cache-buffer-duration", 4000);
		options.setInteger(AVOptions.KEY_LIVE_STREAMING, isLiveStreaming);

		if (isLiveStreaming == 1) {
			options.setInteger(AVOptions.KEY_DELAY_OPTIMIZATION, 1);
		}

		// 1 -> hw codec enable, 0 -> disable
		options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_SW_DECODE);
		options.setInteger(AVOptions.KEY_START_ON_PREPARED, 1);

		AudioManager audioManager = (AudioManager)UApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested with no listener on every call, including each restart; onDestroy
		// abandons it.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// The surface may not exist yet; surfaceCreated binds it later through openPlayer.
		openPlayer();
	}


	/**
	 * Releases the player and then rebuilds options and display; because player is null after
	 * release, openPlayer builds and prepares a new one.
	 */
	private void restartPlayer() {
		try {
			// Requires a non-null player. preparePlayer also adds surfaceCallback to the holder
			// again on each restart, and an IOException leaves player null.
			player.release();
			player = null;
			preparePlayer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void detachPlayerDisplay() {
		// Does nothing once releaseResources or restartPlayer has nulled the player.
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
