/*
 * Shows a full-screen translucent reward animation for a mission: the MissionReward view receives
 * the reward total, and when it reports its animation finished, the given text appears with its
 * own animation. Any touch on the dialog closes it.
 */
package com.ralvavio.ulala.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralvavio.ulala.R;

public class MissionRewardDialog extends Dialog implements MissionReward.OnAnimateFinishListener {
    private int reward;
    private String text;
    private MissionReward rewardView;
    private TextView textView;

    public MissionRewardDialog(Context context, int reward, String text) {
        super(context, R.style.Dialog_Fullscreen_Translucent);
        this.reward = reward;
        this.text = text;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_mission_reward, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = window.getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        rewardView = (MissionReward) view.findViewById(R.id.mission_reward);
        // Deferred with post so the total is set once the view has been attached to the window
        // rather than during construction.
        rewardView.post(new Runnable() {
            @Override
            public void run() {
                rewardView.setRewardTotal(reward);
            }
        });
        // This dialog receives onAnimateFinish, which is when the text below becomes visible.
        rewardView.setOnAnimateFinishListener(this);
        textView = (TextView) findViewById(R.id.mission_text);
    }

    @Override
    public void onAnimateFinish() {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // The animation is attached to the text view and started at once, after the text is set.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.task_reward_text);
        textView.setAnimation(animation);
        animation.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismisses on the first touch of any kind, including during the reward animation, then
        // lets Dialog handle the event as usual.
        dismiss();
        return super.onTouchEvent(event);
    }
}
