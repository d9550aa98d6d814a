/*
 * Signs a user in with a phone number and a four-digit SMS code. Tapping the send button runs
 * requestSmsCode, which asks DataService for a code. On success it starts a worker thread that
 * counts down from 60 and posts ticks to a main-thread Handler, and the Handler relabels the
 * button. Tapping next runs login, which calls phoneLogin and on success stores the user, token
 * and uid before opening FillDataActivity or LogoActivity. Both text fields feed
 * updateButtonStates, which uses the shared countingDown flag to decide when the two buttons are
 * enabled, and the chosen country code comes back from SelectCountryActivity through
 * onActivityResult and is sent with both requests.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.LoginInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;

import java.util.regex.Pattern;

/**
 * Mobile Login Activity
 **/
public class MobileLoginActivity extends BaseActivity implements TextWatcher {

    /**
     * Page tracking starts here and is closed by the matching trackPageEnd call in onStop under
     * the same page label.
     */
    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "手机登录页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "手机登录页面");
    }

    private LoadingDialog loadingDialog;

    private TextView sendCodeButton, nextButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView countryShortView;
    private TextView countryCodeView;
    /**
     * Dialing code sent with both the code request and the login; it stays "62" until
     * SelectCountryActivity returns another, and countryCodeView shows it as "+62".
     */
    private String countryCode = "62";
    /**
     * Built in bindViews, which runs from onCreate on the main thread, so handleMessage runs there
     * and may touch sendCodeButton while the countdown worker only sends messages.
     */
    private Handler countdownHandler;

    /**
     * Seconds left before a new code may be requested. The worker thread lowers it once per
     * second, and handler message 1 or a failed code request sets it back to 60.
     */
    private int countdown = 60;
    /**
     * True while the countdown worker is ticking; updateButtonStates checks it so that typing does
     * not re-enable the send button before the countdown ends.
     */
    private boolean countingDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login);

        bindViews();
        setupAppBar();
    }

    /**
     * Shows the app bar holder only on API levels above KITKAT (19); on 19 and below the holder
     * keeps the visibility set in the layout.
     */
    private void setupAppBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            View holder = findViewById(R.id.appbar_holder);
            holder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Both the toolbar back action and the system back key (through onBackPressed) land here, open
     * LoginAcitivty and finish this screen, so it is not left on the back stack.
     */
    @Override
    public void back(View v) {
        super.back(v);

        startActivity(new Intent(this, LoginAcitivty.class));
        finish();
    }

    /**
     * Must run before any click, since requestSmsCode relies on countdownHandler. Both inputs
     * register this activity as TextWatcher, so an edit in either field re-runs
     * updateButtonStates.
     */
    private void bindViews() {
        countryShortView = (TextView) findViewById(R.id.tv_country_short);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);

        phoneInput = (EditText) findViewById(R.id.et_mobile);

        sendCodeButton = (TextView) findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        codeInput = (EditText) findViewById(R.id.et_vcode);
        codeInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // One tick: after the first second countdown is 59, so the button reads the
                    // sent label followed by "(59)".
                    case 0:
                        sendCodeButton.setText(getResources().getString(R.string.login_security_code_sended_string) + "(" + countdown + ")");
                        break;
                    // Sent once the worker loop ends: restores 60 and makes the button usable
                    // again with the send-again label.
                    case 1:
                        countdown = 60;
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText(getResources().getString(R.string.login_security_code_send_again_string));
                        sendCodeButton.setEnabled(true);
                        break;
                }
            }
        };
    }

    /**
     * Rejects an empty phone number with a toast. Otherwise it prepares the countdown thread,
     * sends the request and disables the send button at once, and the thread is started only from
     * the callback when the server reports error code 0.
     */
    private void requestSmsCode() {
        trackEvent("取得验证码", "取得验证码");
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            trackEvent("请输入手机号", "请输入手机号");
            ToastHelper.showToast(this, getResources().getString(R.string.login_with_effective_phone_string));
        } else {
            final DataService ds = DataService.getInstance(UApp.getInstance());
            // ticks once per second until the resend countdown runs out
            final Thread countdownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starting from 60, the loop sleeps and decrements 60 times, so the label
                    // counts from 59 down to 0 over about a minute before message 1 is sent.
                    while (countdown > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            String msg = e.getMessage();
                            if (msg != null) {
                                trackEvent("取得验证码失败", "InterruptedException:" + msg);
                            }
                        }
                        countdown--;
                        countdownHandler.sendEmptyMessage(0);
                        countingDown = true;
                    }
                    countdownHandler.sendEmptyMessage(1);
                    countingDown = false;
                }
            });
            ds.getSecurityCode(countryCode, phoneInput.getText().toString(), new ServiceCallback() {

                public void handleCodeResult(ResponseError re) {
                    // Dismisses the loading dialog that onClick showed before this request,
                    // whether the request succeeded or not.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    super.onFinished(re);
                    // On failure the button is restored right away and countdown is reset, so the
                    // user can retry without waiting.
                    if (re.getErrCode() != 0) {
                        ToastHelper.showToast(MobileLoginActivity.this, re.getErrMsg());
                        countdown = 60;
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText(getResources().getString(R.string.login_security_code_send_again_string));
                        sendCodeButton.setEnabled(true);
                        trackEvent("取得验证码失败", "failure:" + re.getErrMsg());
                    } else {
                        countdownThread.start();
                    }
                }

                @Override
                public void onFinished(Object result) {
                    handleCodeResult((ResponseError) result);
                }
            });
            // Disabled right after the request is sent so that a second tap cannot fire another
            // request while this one is pending; the failure branch above or handler message 1
            // enables it again.
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Checks the phone field, then the code field, and shows a toast for the first problem found;
     * only when both pass does it call phoneLogin. The dialog shown by onClick is dismissed on a
     * failed login or in onLoginSuccess.
     */
    private void login() {
        trackEvent("登录", "登录");
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            trackEvent("请输入有效手机号码", "请输入有效手机号码");
            ToastHelper.showToast(MobileLoginActivity.this, getResources().getString(R.string.login_with_effective_phone_string));
        } else {
            if ("".equals(codeInput.getText().toString())) {
                trackEvent("请输入验证码", "请输入验证码");
                ToastHelper.showToast(MobileLoginActivity.this, getResources().getString(R.string.login_security_code_fill_string));
            } else if (codeInput.getText().toString().getBytes().length < 4) {
                trackEvent("请输入正确验证码", "请输入正确验证码");
                ToastHelper.showToast(MobileLoginActivity.this, getResources().getString(R.string.login_security_right_code_fill_string));
            } else {
                // Argument order is code, country code, then phone number.
                DataService.getInstance(UApp.getInstance()).phoneLogin(codeInput.getText().toString(), countryCode, phoneInput.getText().toString(), new ServiceCallback() {
                    public void handleLoginResult(LoginInfo loginInfo) {
                        super.onFinished(loginInfo);
                        if (loginInfo.getErrCode() == 0) {
                            onLoginSuccess(loginInfo);
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastHelper.showToast(MobileLoginActivity.this, loginInfo.getErrMsg());
                            trackEvent("登录失败", "failure:" + loginInfo.getErrMsg());
                        }
                    }

                    @Override
                    public void onFinished(Object result) {
                        handleLoginResult((LoginInfo) result);
                    }
                });
            }
        }
    }

    /**
     * Stores the user in memory, in the DAO and in saved settings, hands the access token to
     * DataService, then leaves this screen. A failure while writing to the DAO is only printed, so
     * login still completes.
     */
    private void onLoginSuccess(LoginInfo loginInfo) {
        trackEvent("登录成功", "登录成功");

        UserInfo userInfo = loginInfo.getUserInfo();
        AppUtils.setUserInfo(userInfo);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            AppUtils.getDaoSession(this).getUserInfoDao().insertOrReplace(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.saveAccessToken(this, loginInfo.getAccessToken());
        AppUtils.saveUid(this, loginInfo.getUserInfo().getUserId());
        DataService.getInstance(UApp.getInstance()).setOnceAccessToken(loginInfo.getAccessToken());
        try {
            // The registration event is tracked only when UApp.shouldTrackEvent allows it for this
            // user id; any exception from the check is printed and ignored.
            if (UApp.getInstance().shouldTrackEvent("UserRegistePerAdv", "" + userInfo.getUserId())) {
                trackEvent("UserRegistePerAdv-Mobile", "" + userInfo.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isReg true routes to FillDataActivity, otherwise to LogoActivity; either way this screen
        // finishes afterwards.
        if (loginInfo.isReg()) {
            startActivity(new Intent(MobileLoginActivity.this, FillDataActivity.class));
        } else {
            startActivity(new Intent(this, LogoActivity.class));
        }

        this.finish();
    }

    /**
     * A single LoadingDialog is created on first use and shown before login or requestSmsCode,
     * whose callbacks dismiss it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next:
                trackEvent("点击下一步", "点击下一步");
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();

                login();
                break;
            case R.id.btn_send_code:
                trackEvent("点击获取验证码", "点击获取验证码");
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();

                requestSmsCode();
                break;
            case R.id.select_area:
                trackEvent("选择国家", "选择国家");

                Intent intent = new Intent(this, SelectCountryActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both ways of opening SelectCountryActivity; a cancelled pick
        // leaves the current country code unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            countryCode = data.getStringExtra("countryCode");
            String countryShort = data.getStringExtra("countryShort");
            countryShortView.setText(countryShort);
            countryCodeView.setText("+" + countryCode);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every edit of either input; beforeTextChanged and afterTextChanged do nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtonStates();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * With an empty phone both buttons are off. Otherwise send is turned on unless a countdown is
     * running, and next is on only when the code is exactly four digits.
     */
    private void updateButtonStates() {
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            if (!countingDown) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }

            // Example: "1234" enables next, while "123", "12345" or "12a4" disable it.
            if (Pattern.compile("^\\d{4}$").matcher(codeInput.getText().toString()).matches()) {
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            } else {
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
            }
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setClickable(false);
            nextButton.setEnabled(false);
            nextButton.setClickable(false);
        }
    }

    /**
     * Same as the select_area branch in onClick, using request code 1 so that onActivityResult
     * applies the result.
     */
    public void selectCountry(View v) {
        trackEvent("选择国家", "选择国家");

        Intent intent = new Intent(this, SelectCountryActivity.class);
        startActivityForResult(intent, 1);
    }
}
