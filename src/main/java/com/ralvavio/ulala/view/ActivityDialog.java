package com.ralvavio.ulala.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavio.ulala.R;

/**
 * Bottom-sheet dialog owned by an activity. The content view is set by initContentView from the
 * constructor, so subclasses can look up their views right after super(...). It is shown only
 * while its activity is not finishing.
 */
public abstract class ActivityDialog extends Dialog {

    protected Activity activity;

    public ActivityDialog(Activity activity) {
        this(activity, R.style.screen_bottom_dialog);
    }

    public ActivityDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        initContentView();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    public abstract void initContentView();

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        super.show();
    }
}
