/*
 * Shows short top-of-screen messages and simple yes/no or info dialogs. Toasts go through a lazily
 * created singleton and are shown only while AppUtils reports the app in the foreground. It first
 * adds an inflated layout as a TYPE_TOAST overlay through the WindowManager and schedules
 * hideRunnable to remove it after two seconds. If that throws, it falls back to a system Toast
 * restyled through reflection, and if that also throws, to a plain Toast. The overlay view, window
 * manager, handler and toast are instance fields reused across calls, while dialogs are built
 * fresh on each call and keep no state.
 */
package com.ralvavio.ulala.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavio.ulala.R;

import java.lang.reflect.Method;

public class ToastHelper {

    /**
     * showConfirmDialog calls accept from its positive button and reject from its negative one;
     * showDialog only ever calls accept.
     */
    public interface ConfirmListener {
        /**
         * Confirmed action
         */
        void accept(DialogInterface dialog, int which);

        /**
         * Rejected action
         */
        void reject(DialogInterface dialog, int which);
    }

    private static ToastHelper instance;
    /**
     * Removes the overlay only while it is still attached, then drops the references so the next
     * show inflates a fresh view and looks up the window manager again.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toastView != null && toastView.getParent() != null) {
                windowManager.removeView(toastView);
                toastView = null;
            }
            windowManager = null;
        }
    };
    private Toast toast;
    private View toastView;
    private final WindowManager.LayoutParams layoutParams =
            new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private Handler handler;

    private ToastHelper(Context context) {

    }


    public static synchronized void showToastRes(Context context, int textRes) {
        showToast(context, context.getResources().getString(textRes));
    }

    public static void showDialogRes(Context context, int message, ConfirmListener listener) {
        showConfirmDialog(context, context.getString(message), listener);
    }

    /**
     * The static lock covers both the lazy creation and the show, so concurrent callers neither
     * build two instances nor interleave overlay updates.
     */
    public static synchronized void showToast(Context context, String message) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }

        instance.showToastSafely(context, message);
    }

    /**
     * Offers a single yes button whose tap calls listener.accept without a null check, so a
     * listener is required here.
     */
    public static void showDialog(Context context, String message,
                                                  final ConfirmListener listener) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.accept(dialog, which);
                    }
                })
                .create()
                .show();
    }

    /**
     * Either button is a no-op for a null listener.
     */
    public static void showConfirmDialog(Context context, String message,
                                                  final ConfirmListener listener) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.accept(dialog, which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.reject(dialog, which);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * A null click listener means the yes button only dismisses the dialog.
     */
    public static void showInfoDialog(Context context, String message) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, null)
                .create()
                .show();
    }

    private void showSystemToast(Context context, String message) throws Exception {
        // Cancelling the previous toast makes a rapid second message replace the first instead of
        // queueing behind it.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        // customizeToast replaces the view and window parameters and then calls show again.
        customizeToast(context, message);
    }

    private void showWindowToast(Context context, String message) throws Exception {
        if (windowManager == null) {
            // Below Android M the window manager comes from the application context; from M on,
            // from the given context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            } else {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        }

        if (handler == null) {
            // Bound to the main Looper, so hideRunnable runs on the main thread whichever thread
            // showed the toast.
            handler = new Handler(Looper.getMainLooper());
        }

        // A still-attached earlier overlay is removed first, so at most one overlay from this
        // helper is on screen.
        if (toastView != null && toastView.getParent() != null) {
            windowManager.removeView(toastView);
        }

        toastView = View.inflate(context, R.layout.layout_alert, null);
        TextView text = (TextView) toastView.findViewById(R.id.text);
        text.setText(message);

        // p aliases the shared layoutParams field, so each call rewrites the same object before
        // adding the view.
        WindowManager.LayoutParams p = layoutParams;

        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = (int) context.getResources().getDimension(R.dimen.actionBarSize);
        p.format = PixelFormat.TRANSLUCENT;
        p.windowAnimations = android.R.style.Animation_Dialog;
        p.type = WindowManager.LayoutParams.TYPE_TOAST;
        p.setTitle("Toast");
        // Not focusable and not touchable, so input passes through to the app; the screen stays on
        // while it shows.
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        p.gravity = Gravity.TOP;

        windowManager.addView(toastView, layoutParams);
        // The overlay is removed after 2000 ms by hideRunnable, which also clears the view and
        // window manager.
        handler.postDelayed(hideRunnable, 2000);
    }


    /**
     * When the app is not in the foreground, nothing is shown at all.
     */
    private void showToastSafely(Context context, String message) {
        if (AppUtils.isAppInForeground(context)) {
            try {
                showWindowToast(context, message);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    showSystemToast(context, message);
                } catch (Exception systemToastError) {
                    systemToastError.printStackTrace();
                    // Last resort: an unstyled system toast with the default position.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Requires toast to be set already, as showSystemToast does just before calling it.
     */
    public void customizeToast(Context context, String message) throws Exception {
        View preview = View.inflate(context, R.layout.layout_alert, null);
        TextView text = (TextView) preview.findViewById(R.id.text);
        text.setText(message);
        toast.setView(preview);
        toast.setGravity(Gravity.TOP, 0, 0);

        // Toast keeps its window parameters private; reach them via reflection
        Method getParams = Toast.class.getDeclaredMethod("getWindowParams");
        getParams.setAccessible(true);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) getParams.invoke(toast);

        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = (int) context.getResources().getDimension(R.dimen.actionBarSize);
        p.format = PixelFormat.TRANSLUCENT;
        p.windowAnimations = android.R.style.Animation_Dialog;
        p.type = WindowManager.LayoutParams.TYPE_TOAST;
        p.setTitle("Toast");
        // x, y and both margins are zeroed so the view sits flush at the top edge with the full
        // width.
        p.verticalWeight = 1;
        p.x = 0;
        p.y = 0;
        p.horizontalMargin = 0;
        p.verticalMargin = 0;
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        p.gravity = Gravity.TOP;

        // Shown again so the restyled view and parameters take effect.
        toast.show();
    }
}
