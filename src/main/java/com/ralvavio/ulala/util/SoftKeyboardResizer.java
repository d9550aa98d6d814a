/*
 * Shrinks an Activity's root content view to the visible window height while the soft keyboard
 * covers part of the screen, and restores it when the keyboard goes away. attach builds an
 * instance that registers a global layout listener on the first child of the content frame. On
 * each layout pass the listener measures the visible display frame and, when it has changed,
 * resizes the view and reports a hide to the listener. The full height is captured once in the
 * constructor and used as the reference for every later comparison.
 */
package com.ralvavio.ulala.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Used to resize layout when soft keyboard is shown in Activity
 */

public class SoftKeyboardResizer {
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private boolean translucent;
    private boolean firstRun = true;
    KeyboardListener listener;
    int fullHeight;
    private View contentView;

    /**
     * Instances come only from attach, which drops the reference; the anonymous layout listener
     * holds the outer instance, so the view tree keeps it alive.
     */
    private SoftKeyboardResizer(Activity activity, KeyboardListener listener) {
        this.listener = listener;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        translucent = isTranslucent(activity);
        if (firstRun) {
            fullHeight = getVisibleHeight();
            firstRun = false;
        }
    }

    private void adjustForKeyboard() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at zero, so the first layout pass normally runs through and,
        // with no keyboard up, reports a hide.
        if (visibleHeight != lastVisibleHeight) {
            int diff = fullHeight - visibleHeight;
            // Example: fullHeight 1920 and visible 1000 give diff 920, above 192, so the height
            // becomes 1000; visible 1850 gives diff 70, so the height returns to 1920 and the
            // listener is told.
            if (diff > fullHeight / 10) { // Keyboard is probably visible
                contentParams.height = fullHeight - diff;
            } else { // Keyboard is probably hidden
                contentParams.height = fullHeight;
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        new SoftKeyboardResizer(activity, listener);
    }

    private boolean isTranslucent(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        boolean fullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        boolean translucentStatus = (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        return fullscreen || translucentStatus;
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // With a fullscreen or translucent-status window the frame top is not subtracted, so the
        // height is measured from the top of the screen.
        if (translucent) {
            return r.bottom;
        } else {
            return r.bottom - r.top;
        }
    }

    public interface KeyboardListener {
        public void onKeyboardHidden();
    }
}
