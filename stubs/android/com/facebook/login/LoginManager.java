/* Stand-in for the Facebook LoginManager (a sign-in service, not served here): logging in signs in
   the account given by the settings below. The outcome comes back as an activity result to the
   activity that started the login, which forwards it to the CallbackManager holding the registered
   callback: success with that account's token, onError when accountError is set, and onCancel when
   no account is set. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    /** Setting: the Facebook user id of the account that signs in. */
    public static volatile String accountUserId;
    /** Setting: the access token string of the account that signs in. */
    public static volatile String accountToken;
    /** Setting: when set, the login fails with this message. */
    public static volatile String accountError;

    private static final int REQUEST_CODE = 0xFB01;
    private static final String EXTRA_USER_ID = "com.facebook.login.stub.USER_ID";
    private static final String EXTRA_TOKEN = "com.facebook.login.stub.TOKEN";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("No CallbackManager to register the login callback with");
        }
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.SuccessReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID));
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        int resultCode;
        String error = accountError;
        String userId = accountUserId;
        String token = accountToken;
        if (error != null) {
            data.putExtra(CallbackManager.EXTRA_ERROR, error);
            resultCode = Activity.RESULT_CANCELED;
        } else if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            data.putExtra(EXTRA_USER_ID, userId);
            data.putExtra(EXTRA_TOKEN, token);
            resultCode = Activity.RESULT_OK;
        }
        CallbackManager.deliverResult(activity, REQUEST_CODE, resultCode, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
