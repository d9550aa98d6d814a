/*
 * Lets the user bind a phone number by requesting an SMS code and submitting it with the number
 * and a calling code. Text watchers on both fields call updateButtonStates to enable the send and
 * next buttons. When a code request succeeds, a background thread counts down once a second while
 * a main-thread Handler redraws the send button and makes it usable again at zero; countdown and
 * codeSending are shared by that thread, the handler and the watchers. The calling code starts as
 * "86" and is replaced by the country picker's result, and a successful bind returns RESULT_OK and
 * closes the screen.
 */
package com.ralvavio.ulala.activity.me;

import android.app.Activity;
import android.content.Intent;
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
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.SelectCountryActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;

import java.util.regex.Pattern;

public class PhoneBindActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener {

    /**
     * Seconds left before another code can be requested. The countdown thread decrements it, and
     * both handler message 1 and a failed request reset it to 60.
     */
    private int countdown = 60;

    private View selectAreaView;
    private TextView countryShortText;
    private TextView countryCodeText;
    private EditText phoneEdit;
    private TextView sendCodeButton;
    private EditText codeEdit;
    private TextView nextButton;
    private LoadingDialog loadingDialog;

    /**
     * True while the countdown loop runs. updateButtonStates reads it so that typing in either
     * field cannot re-enable the send button mid-countdown.
     */
    private boolean codeSending;
    private String countryCode = "86";

    private Handler timerHandler;

    private void initViews() {
        selectAreaView = findViewById(R.id.select_area);
        countryShortText = (TextView) findViewById(R.id.tv_country_short);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        phoneEdit = (EditText) findViewById(R.id.et_mobile);
        sendCodeButton = (TextView) findViewById(R.id.btn_send_code);
        codeEdit = (EditText) findViewById(R.id.et_vcode);
        nextButton = (TextView) findViewById(R.id.next);
        // The layout is the sign-in screen's; its labels are set to this screen's default code.
        countryShortText.setText(R.string.me_bind_default_country_short);
        countryCodeText.setText("+" + countryCode);

        selectAreaView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        // Built in initViews, which onCreate calls on the main thread, so this Handler runs on the
        // main looper and the countdown thread changes the button only by posting messages to it.
        // Message 0 redraws the label with the current countdown; message 1 ends the wait.
        timerHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    // 验证码倒计时
                    case 0:
                        sendCodeButton.setText(getResources().getString(R.string.login_security_code_sended_string)
                                + "(" + countdown + ")");
                        break;

                    // 一分钟过后
                    case 1:
                        // 一分钟后才能再次调用发送验证码
                        countdown = 60;
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText(getResources()
                                .getString(R.string.login_security_code_send_again_string));
                        break;

                    default:
                        break;
                }
            };};

     }

    /**
     * Requests the SMS code. The countdown thread is created up front but only started when the
     * request succeeds.
     */
    private void requestSmsCode() {
        trackEvent("取得验证码", "取得验证码");

        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            trackEvent("请输入手机号", "请输入手机号");
            ToastHelper.showToast(this, getResources().getString(R.string.login_with_effective_phone_string));

        } else {
            final DataService dataService = DataService.getInstance(this);
            final Thread countdownThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each tick sleeps one second and then decrements. Starting from 60, the first
                    // message 0 shows (59), the loop stops after the tick that reaches 0, and
                    // message 1 follows. An interrupted sleep is logged, but the tick still
                    // counts.
                    while (countdown > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            if (e.getMessage() != null) {
                                trackEvent("取得验证码失败", "InterruptedException:"
                                        + e.getMessage());
                            }
                        }
                        countdown--;
                        timerHandler.sendEmptyMessage(0);
                        // The flag is set inside the loop and cleared only after message 1 is
                        // queued, so it covers the whole wait.
                        codeSending = true;
                    }
                    timerHandler.sendEmptyMessage(1);
                    codeSending = false;
                }
            });
            dataService.getSecurityCode(countryCode, phoneEdit.getText().toString(),
                    new ServiceCallback() {
                        public void handleResult(ResponseError result) {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            super.onFinished(result);

                            // A non-zero error code counts as failure. The thread is never started
                            // on this path, so the button is re-enabled here instead of by the
                            // handler.
                            if (result.getErrCode() != 0) {
                                // fails
                                ToastHelper.showToast(PhoneBindActivity.this, result.getErrMsg());

                                // 一分钟后才能再次调用发送验证码
                                countdown = 60;
                                sendCodeButton.setClickable(true);
                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setText(getResources().getString(R.string.login_security_code_send_again_string));
                                trackEvent("取得验证码失败", "failure:"
                                        + result.getErrMsg());
                            } else {
                                countdownThread.start();
                            }
                        }

                        @Override
                        public void onFinished(Object result) {
                            // The service passes an Object; this override casts it to
                            // ResponseError and routes it to handleResult, which calls the
                            // superclass onFinished itself.
                            handleResult((ResponseError) result);
                        }

                    });

            // 防止快速发两次验证码
            sendCodeButton.setClickable(false);
            // The button is disabled before any response arrives. On success it stays disabled
            // until message 1.
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Submits the bind request with the chosen calling code, the phone number and the SMS code.
     */
    private void submitPhoneBinding() {
        final DataService dataService = DataService.getInstance(this);
        // Sends the calling code, phone text and code text as they are at tap time. Next is
        // enabled only when the code field holds four digits.
        dataService.bindPhone(countryCode, phoneEdit.getText().toString(),
                codeEdit.getText().toString(), new ServiceCallback() {
                    public void handleResult(ResponseError result) {
                        super.onFinished(result);

                        // On failure the server's message is shown and the screen stays open for
                        // another try.
                        if (result.getErrCode() != 0) {
                            ToastHelper.showToast(PhoneBindActivity.this, result.getErrMsg());
                        } else {
                            // success
                            onBindSuccess();
                        }
                    }

                    @Override
                    public void onFinished(Object result) {
                        handleResult((ResponseError) result);
                    }

                });
    }

    private void onBindSuccess() {
        ToastHelper.showToast(this, "Bind success");
        // Reports success to the caller without attaching any result data.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Both fields register this activity as their watcher, so every edit in either one lands
        // here.
        updateButtonStates();
    }

    private void updateButtonStates() {
        // Any non-empty phone with code "1234" enables next, while "123" or "12a4" disables it. An
        // empty phone disables both buttons whatever the code holds.
        if (! TextUtils.isEmpty(phoneEdit.getText().toString())) {
            // enable send code button
            if (! codeSending) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }

            // validate sms code
            Pattern codePattern = Pattern.compile("^\\d{4}$");

            // The pattern matches exactly four characters 0–9 and nothing else.
            if (codePattern.matcher(codeEdit.getText().toString()).matches()) {
                // enable next button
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses to open SelectCountryActivity. Any other code, or
        // a cancelled pick, leaves the current calling code and labels unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("countryCode");
            String countryShort = data.getStringExtra("countryShort");
            countryShortText.setText(countryShort);
            countryCodeText.setText("+"+countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                trackEvent("手机验证下一步", "手机验证下一步");
                submitPhoneBinding();
                break;
            case R.id.select_area:
                trackEvent("跳转到选择国家页面", "跳转到选择国家页面");
                Intent it = new Intent(this, SelectCountryActivity.class);
                startActivityForResult(it, 1);
                break;
            case R.id.btn_send_code:
                trackEvent("点击获取验证码", "点击获取验证码");
                // The dialog is created once and reused on later taps; the request callback
                // dismisses it when it is non-null.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Page tracking pairs onStart with onStop under the same page name.
        this.trackPageStart(this, "手机账号绑定页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.trackPageEnd(this, "手机账号绑定页面");
    }

}
