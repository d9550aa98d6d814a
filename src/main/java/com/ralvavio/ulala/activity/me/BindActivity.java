/*
 * Shows whether the signed-in user has linked a Facebook account and a phone number, and starts
 * linking either one. onCreate fills the two labels from stored user info. Tapping the Facebook
 * row registers a Facebook SDK login callback and then starts the login; on success the token and
 * user id go to the server. Tapping the phone row opens PhoneBindActivity for a result with
 * request code 0. onActivityResult handles that code and then passes every result to the Facebook
 * callback manager once one exists.
 */
package com.ralvavio.ulala.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/*
   号码绑定
 */
public class BindActivity extends BaseActivity {
    TextView mobileText,
             facebookText ;
    private boolean phoneBound;
    /**
     * Created in registerFacebookCallback, so it stays null until the Facebook row is first
     * tapped; onActivityResult checks for that before forwarding.
     */
    private CallbackManager facebookCallbackManager;

    /** 初始化账户信息 */
    private void initAccountViews() {
        facebookText = (TextView)findViewById(R.id.tv_bindfacebook);
        mobileText = (TextView)findViewById(R.id.tv_bindmobile);
        // 显示用户数据
        showUserInfo(AppUtils.getUserInfo(this));
    }

    /** 显示用户数据 */
    private void showUserInfo(UserInfo userInfo) {
        trackEvent("获取用户信息成功", "获取用户信息成功");
        // With no stored user info neither label is set, so both keep the text from the layout.
        if (userInfo != null) {
            boolean fbBound = userInfo.isFacebookBind();
            phoneBound      = userInfo.isPhoneBind();
            String phoneNumber = userInfo.getPhone();

            if (fbBound) {
                facebookText.setText(R.string.bind_binded);
            }else {
                facebookText.setText(R.string.bind_notbind);
            }


            if (phoneBound) {
                // A bound phone shows the number itself, while a bound Facebook account only shows
                // the bound string.
                mobileText.setText(phoneNumber);
            } else {
                mobileText.setText(R.string.bind_notbind);
            }
        }
    }

    /** Facebook登录 */
    private void startFacebookLogin() {
        trackEvent("facebook已登录", "facebook已登录");
        // Starts the SDK login flow. Its result comes back through onActivityResult into
        // facebookCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    /** 注册Facebook登录回调 */
    private void registerFacebookCallback() {
        trackEvent("facebook注册", "facebook注册");
        // The SDK is initialized here, before the callback manager and the login manager are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Each tap creates a new callback manager and registers a new callback with it, replacing
        // the manager from an earlier tap.
        facebookCallbackManager = CallbackManager.Factory.create();
        try{
            LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        final String token = accessToken.getToken();
                        final String fbId  = accessToken.getUserId();

                        // 向服务器绑定
                        DataService.getInstance(BindActivity.this).bindFacebook(4, fbId, "", token, new ServiceCallback<ResponseError>() {
                            @Override
                            public void onFinished(ResponseError resultObj) {
                                super.onFinished(resultObj);
                                if (resultObj.getErrCode() == 0) {
                                    showFacebookBound();
                                } else {
                                    ToastHelper.showToast(BindActivity.this, resultObj.getErrMsg());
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
                        trackEvent("fb登录失败", "fb login failed!");
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 显示用户绑定的Facebook */
    private void showFacebookBound() {
        facebookText.setText(R.string.bind_binded);
    }

    /** 绑定Facebook */
    public void bindFacebook(View view) {
        trackEvent("跳转到facebook绑定", "跳转到facebook绑定");
        // The callback is registered before the login starts, so it is in place when the login
        // result comes back through onActivityResult.
        registerFacebookCallback();
        startFacebookLogin();
    }

    /** 绑定手机 */
    public void bindMobile(View view) {
        trackEvent("跳转到手机绑定", "跳转到手机绑定");
        startActivityForResult(new Intent(BindActivity.this, PhoneBindActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the phone request from bindMobile. Only RESULT_OK counts, and the
            // label then shows the bound string rather than the number.
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    mobileText.setText(R.string.bind_binded);
                    phoneBound = true;
                }
            }
        }
        // Every result is passed on, including the phone one. This step is skipped until
        // registerFacebookCallback has created the manager.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initAccountViews();

    }
    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "账号与安全页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "账号与安全页面");
    }
}
