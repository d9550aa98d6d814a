/*
 * Signs the user in through Facebook, Instagram, LINE or a separate mobile screen, then stores the
 * session and opens LogoActivity. The Facebook, intent-token and LINE paths each end in a
 * DataService login call with a different type number, and each of their successes goes through
 * onLoginSuccess. The Facebook and mobile buttons refuse to go on until the agreement checkbox is
 * ticked. Facebook results arrive in onActivityResult, which forwards them to the callback manager
 * created when the Facebook button is pressed.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.LineAuth;
import com.ralvavio.ulala.model.LoginInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class LoginAcitivty extends BaseActivity {

    /**
     * Created only when the Facebook button is pressed; it stays null until then, and
     * onActivityResult skips forwarding while it is null.
     */
    private CallbackManager loginCallbackManager;
    private CheckBox agreementCheckBox;

    private void registerFacebookLoginCallback() {

        try {
            // This runs on every Facebook button press, so the callback is registered again each
            // time. Any failure is only printed, and loginCallbackManager may stay null.
            FacebookSdk.sdkInitialize(getApplicationContext());
            loginCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(loginCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Sends the Facebook user id and token to DataService.login with type
                            // 4. A zero error code completes the sign-in, and any other code only
                            // shows the server's message.
                            AccessToken accessToken = loginResult.getAccessToken();
                            String token = accessToken.getToken();
                            String faceBookId = accessToken.getUserId();

                            DataService.getInstance(UApp.getInstance()).login(4, faceBookId, "", token, new ServiceCallback<LoginInfo>() {
                                @Override
                                public void onFinished(LoginInfo loginInfo) {
                                    super.onFinished(loginInfo);
                                    if (loginInfo.getErrCode() == 0) {
                                        onLoginSuccess(loginInfo);
                                    } else {
                                        ToastHelper.showToast(LoginAcitivty.this, loginInfo.getErrMsg());
                                    }


                                }
                            });

                        }

                        @Override
                        public void onCancel() {
                            trackEvent("fb登录取消", "fb login cancle!");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e("LoginAcitivty", "onError: " + error.getMessage());
                            trackEvent("fb登录失败", "fb login failed!");
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The user is cached and written to the database first, where insertOrReplace overwrites any
     * existing row for the same key. The token and uid are then saved, and DataService is given
     * the token before the next screen starts.
     */
    private void onLoginSuccess(LoginInfo loginInfo) {
        trackEvent("登录", "登录成功");
        hideLoading();
        UserInfo userInfo = loginInfo.getUserInfo();
        AppUtils.setUserInfo(userInfo);
        AppUtils.getDaoSession(this).getUserInfoDao().insertOrReplace(userInfo);
        AppUtils.saveAccessToken(this, loginInfo.getAccessToken());
        AppUtils.saveUid(this, loginInfo.getUserInfo().getUserId());
        DataService.getInstance(UApp.getInstance()).setOnceAccessToken(loginInfo.getAccessToken());
        Intent intent = new Intent(LoginAcitivty.this, LogoActivity.class);

        // Ad-attributed registration event
        try {
            // The event is sent only when shouldTrackEvent allows it for this user id. Any
            // exception is only printed, so the screen change below still happens.
            if (UApp.getInstance().shouldTrackEvent("UserRegistePerAdv", userInfo.getUserId() + "")) {
                trackEvent("UserRegistePerAdv-Facebook", userInfo.getUserId() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Asks for public_profile and user_friends; the outcome comes back through onActivityResult to
     * the callback registered just before.
     */
    private void startFacebookLogin() {
        // the callback manager handles the login response
        // set permissions
        LoginManager.getInstance().logInWithReadPermissions(LoginAcitivty.this, Arrays.asList("public_profile", "user_friends"));


    }


    /**
     * Bound to a view click. Until the agreement is ticked it shows the checkbox error instead of
     * logging in. The callback is registered before login starts, so it exists when the result
     * returns.
     */
    public void facebook(View v) {
        trackEvent("facebook登录", "facebook登录");
        if (!agreementCheckBox.isChecked()) {
            agreementCheckBox.setError(getString(R.string.you_must_agree_protocol_first));
            return;
        }
        registerFacebookLoginCallback();
        startFacebookLogin();
    }

    public void loginWithInstagram(View v) {

        try {
            // The callback URL is percent-encoded as a query value. If UTF-8 encoding fails, the
            // exception is only printed and this screen stays open.
            String redirectUri = URLEncoder.encode(ServerConfig.igCallbackUrl, "UTF-8");
            // Opens the authorize URL with client_id, the encoded redirect_uri and
            // response_type=code, then closes this screen.
            WebActivity.start(LoginAcitivty.this, ServerConfig.instagramAuthorizeUrl + "?" +
                    "client_id=" + ServerConfig.clientKey +
                    "&redirect_uri=" + redirectUri +
                    "&response_type=code", true);
            finish();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator, then on LINE success sends field b of the object returned by
     * loginFuture.g() to the server with type 6. A failure is only logged.
     */
    public void loginWithLine(View v) {
        showLoading();

        LineAuth.login(LoginAcitivty.this, new LineAuth.LoginCallback() {
            @Override
            public void onFailure(Throwable e) {
                Log.d("LoginAcitivty", "onLoginFailed: ");
            }

            @Override
            public void onSuccess(jp.line.android.sdk.e.b_2 loginFuture) {
                Log.d("LoginAcitivty", "onLoginSuccess: ");
                jp.line.android.sdk.f.a_2 lineToken = loginFuture.g();
                DataService.getInstance(LoginAcitivty.this).login(6, "", "", lineToken.b, new ServiceCallback<LoginInfo>() {
                    @Override
                    public void onFinished(LoginInfo loginInfo) {
                        super.onFinished(loginInfo);
                        if (loginInfo.getErrCode() == 0) {
                            onLoginSuccess(loginInfo);
                        } else {
                            ToastHelper.showToast(LoginAcitivty.this, loginInfo.getErrMsg());
                        }

                    }
                });
            }
        });
    }

    /**
     * Same agreement check as the Facebook button; this screen finishes after opening the mobile
     * login screen.
     */
    public void mobile(View v) {
        trackEvent("手机登录", "手机登录");
        if (!agreementCheckBox.isChecked()) {
            agreementCheckBox.setError(getString(R.string.you_must_agree_protocol_first));
            return;
        }
        startActivity(new Intent(LoginAcitivty.this, MobileLoginActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        String accessToken = getIntent().getStringExtra("accessToken");
        // When an Instagram-style token is present, login runs straight away; the agreement UI is
        // still set up so the screen stays usable if that login fails.
        if (!TextUtils.isEmpty(accessToken)) {
            showLoading();
            DataService.getInstance(LoginAcitivty.this).login(5, "", "", accessToken, new ServiceCallback<LoginInfo>() {
                @Override
                public void onFinished(LoginInfo loginInfo) {
                    super.onFinished(loginInfo);
                    if (loginInfo.getErrCode() == 0) {
                        onLoginSuccess(loginInfo);
                    } else {
                        // Only the failure branch hides loading here; on success onLoginSuccess
                        // hides it.
                        hideLoading();
                        ToastHelper.showToast(LoginAcitivty.this, loginInfo.getErrMsg());
                    }
                }
            });
        } else {
            // Only when no token came in: with the reLogin flag set, actionReceiver is
            // unregistered.
            if (getIntent().getBooleanExtra("reLogin", false)) {
                unregisterReceiver(actionReceiver);
            }
        }
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);

        findViewById(R.id.ll_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the agreement row flips the checkbox.
                agreementCheckBox.toggle();
            }
        });
        TextView tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        // Lets the links inside the agreement text be tapped.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (loginCallbackManager != null) {
            // Forwards the result so that the FacebookCallback registered in
            // registerFacebookLoginCallback runs.
            loginCallbackManager.onActivityResult(requestCode, resultCode, data);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Page start and page end are reported as a pair, one in onStart and one in onStop.
        trackPageStart(this, "登录页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "登录页面");
    }
}
