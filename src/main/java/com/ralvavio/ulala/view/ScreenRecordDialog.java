/*
 * Runs a press-and-hold record button: pressing starts a recording through the RecordListener,
 * plus a 50 ms ticker that fills a progress bar up to 30 seconds, and releasing ends it. The touch
 * callback and the ticker share pressTime, the recording flag and the handler, and clearing the
 * handler's queue stops the ticker. While recording, the panel background is made transparent.
 * show starts a blinking flash image that onStop clears.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavio.ulala.R;

public class ScreenRecordDialog extends ActivityDialog implements View.OnTouchListener
{
	private ImageButton recordButton;
	private LinearLayout recordLayout;
	private ImageView flashView;
	private ProgressBar progressBar;
	private RecordListener   listener;
	/**
	 * pressTime is the start of the last accepted press, in epoch milliseconds.
	 */
	private long pressTime, releaseTime;
	private boolean recording;
	private Handler handler = new Handler();

	public ScreenRecordDialog(Activity activity, RecordListener listener)
	{
		super(activity);
		this.listener = listener;
		initViews();
	}

	private void setBackgroundAlpha(int a)
	{
		try
		{
			recordLayout.getBackground().setAlpha(a);
		}
		catch (Exception ex)
		{
		}
	}

	private void initViews()
	{
		recordLayout = (LinearLayout) findViewById(R.id.ll_record_screen);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// Progress is measured in milliseconds, so 30000 is the 30-second limit.
		progressBar.setMax(30000);
		recordButton = (ImageButton) findViewById(R.id.btn_record);
		recordButton.setOnTouchListener(this);
		flashView = (ImageView) findViewById(R.id.iv_flash);
	}

	@Override
	public void initContentView()
	{
		setContentView(R.layout.layout_screen_reccorder_dialog);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		 // Clearing the animation here pairs with show setting a new one each time it is shown.
		 flashView.setAnimation(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A press within one second of the previous accepted press is ignored, so a
				// recording cannot restart in quick succession.
				if ((System.currentTimeMillis() - pressTime) >= 1000)
				{
					setBackgroundAlpha(0);
					pressTime = System.currentTimeMillis();
					if (listener != null)
					{
						listener.onRecordStart();
					}
					recording = true;
					recordButton.setBackgroundResource(R.drawable.btn_recorder_p);
					progressBar.setProgress(0);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							int progress = (int) (System.currentTimeMillis() - pressTime);
							// At 30 seconds the recording finishes on its own; recording is then
							// false, so the later release only resets the visuals.
							if (progress >= 30000)
							{
								setBackgroundAlpha(255);
								if (listener != null && recording)
								{
									listener.onRecordFinish();
								}
								recording = false;
								progressBar.setProgress(0);
								handler.removeCallbacksAndMessages(null);
							}
							else
							{
								progressBar.setProgress(progress);
								handler.postDelayed(this, 50);
							}
						}
					});
				}
				break;
			case MotionEvent.ACTION_UP:
				setBackgroundAlpha(255);
				releaseTime = System.currentTimeMillis();
				recordButton.setBackgroundResource(R.drawable.btn_record);
				if (recording)
				{
					// Held under five seconds cancels, otherwise finishes: held 3.2 s gives
					// onRecordCancel, held 12 s gives onRecordFinish.
					if (System.currentTimeMillis() - pressTime < 5000)
					{
						if (listener != null)
						{
							listener.onRecordCancel();
						}
					}
					else
					{
						if (listener != null)
						{
							listener.onRecordFinish();
						}
					}
					recording = false;
					progressBar.setProgress(0);
					handler.removeCallbacksAndMessages(null);
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void show()
	{
		super.show();
		// 闪烁动画，透明度 0 --> 1
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		flashView.setAnimation(alphaAnimation);
		setBackgroundAlpha(255);
	}

	public interface RecordListener
	{
		public void onRecordStart();

		public void onRecordFinish();

		public void onRecordCancel();
	}
}
