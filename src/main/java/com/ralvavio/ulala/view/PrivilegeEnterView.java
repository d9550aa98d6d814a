/*
 * Banner announcing that a user entered, showing their avatar and a formatted "entered" message.
 * When AppUtils.getLevelForCount gives 3 or more, it sets a privileged background, hides itself,
 * then slides in from the left and reveals the avatar and text once the slide ends. Role 40 gets
 * the star background; other roles get the one named after the level. Lower levels get no
 * background or slide.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;

public class PrivilegeEnterView extends LinearLayout {

    private Context context;
    private Resources resources;

    private UserInfo user;

    private UserAvator avatarView;
    private TextView nameView;

    public PrivilegeEnterView(Context context, UserInfo user) {
        super(context);
        this.context = context;
        this.user = user;

        resources = this.context.getResources();

        init();
    }

    private void init() {
        View.inflate(context, R.layout.layout_privilege_enter, this);

        avatarView = (UserAvator) findViewById(R.id.avator);
        nameView = (TextView) findViewById(R.id.text);

        // The nickname is substituted into the sb_get_into format string.
        String fullText = String.format(resources.getString(R.string.sb_get_into), user.getNickName());
        nameView.setText(fullText);

        avatarView.setUser(user);

        // The user's raw level is bucketed first. The threshold and the background name both use
        // the bucketed value, so bucket 4 selects bg_privilege_enter_4.
        int level = AppUtils.getLevelForCount(user.getLevel());

        if (level >= 3) {

            if (user.getRole() == 40) {
                setBackgroundResource(R.drawable.bg_privilege_enter_star);
            } else {
                int backgroundResId = this.resources.getIdentifier(
                        "bg_privilege_enter_" + level,
                        "drawable",
                        this.context.getPackageName());
                setBackgroundResource(backgroundResId);
            }

            // INVISIBLE, unlike GONE, keeps the view in layout, so it still has a width when the
            // posted slideIn reads getWidth.
            setVisibility(INVISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    slideIn();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void slideIn() {
        setVisibility(VISIBLE);
        // Starts one full width to the left and glides to its resting place over one second. A 600
        // px banner, for example, moves from -600 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", -getWidth(), 0);
        animator.setDuration(1000);
        animator.start();

        // The listener is attached right after start() on the same thread, so it still receives
        // this run's end.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showContent();
            }
        });
    }

    private void showContent() {
        avatarView.setVisibility(VISIBLE);
        nameView.setVisibility(VISIBLE);
    }
}
