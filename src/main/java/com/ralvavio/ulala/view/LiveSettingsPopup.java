/*
 * Shows a small popup of three check boxes for live settings, beauty, flash and flip, and forwards
 * each toggle to a LiveSettingsListener. The popup is sized to its inflated content and shown
 * above an anchor view near the right edge of the screen.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.AppUtils;

public class LiveSettingsPopup extends PopupWindow implements CompoundButton.OnCheckedChangeListener {
    private CheckBox beautyBox;
    private CheckBox flashBox;
    private CheckBox flipBox;
    private Activity activity;
    /**
     * Called on every toggle without a null check, so the constructor needs a non-null listener.
     */
    private LiveSettingsListener listener;

    public LiveSettingsPopup(Activity activity, LiveSettingsListener listener) {
        this.activity = activity;
        this.listener = listener;
        initPopup();
    }

    private void initPopup() {
        View contentView = View.inflate(activity, R.layout.layout_zhibo_pop, null);
        // Measuring with unspecified specs yields the content's natural size, which becomes the
        // popup's fixed width and height.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background, together with focusable and outside touchable, lets a touch
        // outside or the back key dismiss the popup on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        initCheckBoxes(contentView);
    }

    private void initCheckBoxes(View contentView) {
        beautyBox = (CheckBox) contentView.findViewById(R.id.beauty);
        flashBox = (CheckBox) contentView.findViewById(R.id.flash);
        flipBox = (CheckBox) contentView.findViewById(R.id.flip);

        beautyBox.setOnCheckedChangeListener(this);
        flashBox.setOnCheckedChangeListener(this);
        flipBox.setOnCheckedChangeListener(this);
    }

    public void showAtAnchor(View anchorView) {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // An anchor top at y 1800 and a popup height of 300 put the popup at y 1500, directly
        // above the anchor; x leaves a 10 dp gap from the right screen edge.
        int yOff = location[1] - getHeight();
        int xOff = activity.getWindowManager().getDefaultDisplay().getWidth() - getWidth() - AppUtils.dpToPx(activity, 10.0F);
        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOff, yOff);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.beauty:
                listener.onBeautyChanged(isChecked);
                break;
            case R.id.flip:
                listener.onFlipChanged(isChecked);
                break;
            case R.id.flash:
                listener.onFlashChanged(isChecked);
                break;
        }
    }

    public interface LiveSettingsListener {
        void onBeautyChanged(boolean state);
        void onFlipChanged(boolean state);
        void onFlashChanged(boolean state);
    }
}
