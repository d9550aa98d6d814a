/*
 * Shows a red-packet dialog with two flapping wing images, an open button and a ten-second
 * countdown that closes it. show starts the countdown on the main-thread handler, each tick
 * reschedules itself one second later until the count reaches zero and calls dismiss, and dismiss
 * zeroes the count and removes any pending tick. Tapping open passes the packet id to the
 * OpenListener.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    private ImageView openButton;
    private OpenListener listener;
    private int packetId;
    private TextView countDownView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts down from 10: show queues the first tick after one second, so the label reads 9s
     * then, and the tenth tick reaches 0 and dismisses.
     */
    private int secondsLeft = 10;
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else {
                dismiss();
            }
            // Runs after dismiss as well, so the last text shown is 0s.
            countDownView.setText(secondsLeft + "s");
        }
    };

    public RedPacketDialog(Context context, int redPacketId, OpenListener listener) {
        super(context, R.style.Dialog_RedPacket);
        this.packetId = redPacketId;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_red_packet);
        Window window = getWindow();

        assert window != null;
        window.setWindowAnimations(R.style.red_packet_anim);

        ImageView wingRight = (ImageView) findViewById(R.id.wing_right);
        ImageView wingLeft = (ImageView) findViewById(R.id.wing_left);
        countDownView = (TextView) findViewById(R.id.count_down);
        openButton = (ImageView) findViewById(R.id.open);

        Animation wingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.red_packet_wing);
        // One Animation instance drives both wings, reversing forever so they flap in step.
        wingAnimation.setRepeatCount(Animation.INFINITE);
        wingAnimation.setRepeatMode(Animation.REVERSE);

        wingLeft.setAnimation(wingAnimation);
        wingRight.setAnimation(wingAnimation);
        wingAnimation.start();

        openButton.setOnClickListener(this);
    }


    private void notifyOpen() {
        if (listener != null) {
            listener.onOpen(packetId);
        }
    }

    @Override
    public void dismiss() {
        try {
            // With the count at zero, a tick that is already running will not reschedule itself.
            secondsLeft = 0;
            super.dismiss();
            handler.removeCallbacks(countDownTask);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open:
                notifyOpen();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The first countdown tick runs one second after the dialog appears.
        handler.postDelayed(countDownTask, 1000);
    }

    public interface OpenListener {
        void onOpen(int packetId);
    }
}
