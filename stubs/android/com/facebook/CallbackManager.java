/* Stand-in for the Facebook SDK's CallbackManager (a sign-in/share service, not served here): the
   login and share stand-ins register their callback per request code, and the activity result the
   app forwards to onActivityResult is routed to it: an error extra gives onError, a result that is
   not OK onCancel, and otherwise onSuccess with the value read from the result. deliverResult hands a result to an activity's
   onActivityResult the way a finished Facebook screen would. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Extra of a result that failed, holding the error message. */
    public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

    /** Reads the success value out of an OK result. */
    public interface SuccessReader<T> {
        T read(Intent data);
    }

    private interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    private CallbackManager() {
    }

    public <T> void registerCallback(int requestCode, final FacebookCallback<T> callback,
                                     final SuccessReader<T> reader) {
        handlers.put(requestCode, new ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(reader.read(data));
                }
            }
        });
    }

    /** Returns true when the result belonged to a registered login or share request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /**
     * Posts the result to the main thread and passes it to the activity's onActivityResult, unless
     * the activity is finishing by then.
     */
    public static void deliverResult(final Activity activity, final int requestCode,
                                     final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    throw new IllegalStateException("Cannot deliver the activity result", e);
                }
            }
        });
    }
}
