package com.ralvavio.ulala;

import android.app.Activity;

import jp.line.android.sdk.LineLogin;
import jp.line.android.sdk.e.b_2;

/**
 * LINE sign-in: runs the SDK's login and hands the finished login, or its failure, to the caller.
 */
public class LineAuth {

    public interface LoginCallback {
        void onSuccess(b_2 loginFuture);

        void onFailure(Throwable e);
    }

    public static void login(Activity activity, LoginCallback callback) {
        b_2 loginFuture;
        try {
            loginFuture = LineLogin.login(activity);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(loginFuture);
    }
}
