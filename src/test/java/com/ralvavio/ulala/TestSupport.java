package com.ralvavio.ulala;

import android.os.Looper;

import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.xmpp.ConnectionManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: clears the app's static caches between tests and waits for answers that
 * arrive on the main looper.
 */
public class TestSupport {

    /** The app caches the session, the user, the REST client and the toast window in statics; each test starts clean. */
    public static void resetStatics() throws Exception {
        // Answers still in flight from the previous test land first, so they can't refill the caches.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        setStatic(AppUtils.class, "daoSession", null);
        setStatic(AppUtils.class, "userInfo", null);
        setStatic(AppUtils.class, "gifts", null);
        setStatic(AppUtils.class, "guardItems", null);
        setStatic(DataService.class, "mInstance", null);
        setStatic(ToastHelper.class, "instance", null);
        ConnectionManager.release();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
