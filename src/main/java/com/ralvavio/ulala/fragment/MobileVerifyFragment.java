/*
 * Collects a country dial code, a phone number and a four-digit verification code, then hands them
 * to the hosting activity, which becomes the listener in onAttach if it implements
 * OnMobileVerifyListener. Tapping send-code checks that the number is not empty, asks DataService
 * for a code and disables the button. On success, a background thread lowers countdown once a
 * second and posts messages to a Handler, which updates the button label on the main thread and
 * restores the button when the count runs out. Text watchers on both inputs call updateButtons to
 * enable or disable the two buttons. The country picker returns its choice through
 * onActivityResult with request code 1.
 */
package com.ralvavio.ulala.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseFragment;
import com.ralvavio.ulala.activity.SelectCountryActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证手机号码fragment
 */

public class MobileVerifyFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Message codes: DOWN_COUNT updates the label with the seconds left, and RESET_TIME restores
     * the send button.
     */
    private interface HANDLER{
        int DOWN_COUNT = 0;
        int RESET_TIME = 1;
    }

    // interface
    public interface OnMobileVerifyListener{
        void onMobileVerify(String countryCode, String mobile, String code);
    }

    // views
    private TextView areaView;
    private TextView countryCodeView;
    private EditText mobileInput;
    private TextView sendCodeButton;
    private TextView nextButton;
    private EditText codeInput;

    // data
    private OnMobileVerifyListener listener;
    private LoadingDialog loadingDialog;
    private Context context;
    private Handler handler;
    /**
     * Seconds left before a code can be requested again; it is set back to 60 by RESET_TIME and by
     * a failed request.
     */
    private int countdown = 60;
    /**
     * Set by the countdown thread while it runs, so updateButtons does not enable the send button
     * during a countdown.
     */
    private boolean countingDown;
    /**
     * Dial code stored without the plus sign; it is replaced by the picker's countryCode extra.
     */
    private String countryCode = "62";

    public MobileVerifyFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resources, toasts and intents used in later callbacks.
        this.context = context;
        if (context instanceof OnMobileVerifyListener) {
            listener = (OnMobileVerifyListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mobile_verify, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // country code
        areaView = (TextView) rootView.findViewById(R.id.select_area);
        countryCodeView = (TextView) rootView.findViewById(R.id.tv_country_code);
        areaView.setOnClickListener(this);

        // phone number input view
        mobileInput = (EditText) rootView.findViewById(R.id.et_mobile);

        // send security code button
        sendCodeButton = (TextView) rootView.findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);

        // next button
        nextButton = (TextView) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // security code input
        codeInput = (EditText) rootView.findViewById(R.id.et_vcode);
        codeInput.addTextChangedListener(this);

        // listener
        mobileInput.addTextChangedListener(this);

        // handler
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER.DOWN_COUNT:
                        // countdown is read when the message is handled, so the label shows the
                        // sent text followed by the current count, for example "(59)".
                        sendCodeButton.setText(
                                context.getResources()
                                        .getString(R.string.login_security_code_sended_string)
                                + "(" + countdown + ")");
                        break;
                    case HANDLER.RESET_TIME:
                        countdown = 60;
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText(context.getResources()
                                .getString(R.string.login_security_code_send_again_string));
                        sendCodeButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // handle view clicks.
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_area:
                trackEvent("\u9009\u62e9\u56fd\u5bb6", "\u9009\u62e9\u56fd\u5bb6");
                Intent intent = new Intent(context, SelectCountryActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_send_code:
                trackEvent("\u70b9\u51fb\u83b7\u53d6\u9a8c\u8bc1\u7801", "\u70b9\u51fb\u83b7\u53d6\u9a8c\u8bc1\u7801");
                // The dialog is created once and reused on later taps; the request callback
                // dismisses it.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }
                requestSecurityCode();
                break;
            case R.id.next:
                trackEvent("\u70b9\u51fb\u4e0b\u4e00\u6b65", "\u70b9\u51fb\u4e0b\u4e00\u6b65");
                // The raw text is passed on; updateButtons enables this button only when the
                // number is not empty and the code is exactly four digits.
                String mobile = mobileInput.getText().toString();
                String code = codeInput.getText().toString();
                if (listener != null) {
                    listener.onMobileVerify(countryCode, mobile, code);
                }
                break;
        }
    }

    /**
     * get security code
     */
    private void requestSecurityCode(){

        trackEvent("\u53d6\u5f97\u9a8c\u8bc1\u7801", "\u53d6\u5f97\u9a8c\u8bc1\u7801");

        // An empty number shows a toast and returns before any request is made, leaving the button
        // state as it was.
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            trackEvent("\u8bf7\u8f93\u5165\u624b\u673a\u53f7", "\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
            ToastHelper.showToast(context,
                    context.getResources().getString(R.string.login_with_effective_phone_string));
            return;
        }

        DataService dataService = DataService.getInstance(UApp.getInstance());
        // The thread is built before the request but only started in the success branch, so a
        // failed request starts no countdown. Starting from 60, each pass sleeps about a second,
        // lowers the count and posts DOWN_COUNT, which makes 60 passes before RESET_TIME.
        final Thread threadCountDown = new Thread(new Runnable() {
            @Override
            public void run() {
                for (; countdown > 0; ) {
                    try {
                        //1秒
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only tracked, and the loop carries on, so the
                        // count still goes down.
                        if (e.getMessage() != null){
                            trackEvent("\u53d6\u5f97\u9a8c\u8bc1\u7801\u5931\u8d25", "InterruptedException:" + e.getMessage());
                        }
                    }
                    --countdown;
                    handler.sendEmptyMessage(HANDLER.DOWN_COUNT);
                    countingDown = true;
                }
                handler.sendEmptyMessage(HANDLER.RESET_TIME);
                countingDown = false;
            }
        });

        dataService.getSecurityCode(countryCode,
                mobileInput.getText().toString(), new ServiceCallback() {
                    @Override
                    public void onFinished(Object result) {
                        // The callback result is cast to ResponseError, and error code 0 means
                        // success.
                        ResponseError err = (ResponseError)result;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        super.onFinished(err);
                        // A nonzero code shows the server message and restores the button at once,
                        // with no countdown.
                        if (err.getErrCode() != 0) {
                            ToastHelper.showToast(context, err.getErrMsg());
                            // Restores clickability and re-enables the button so the user can
                            // retry at once.
                            countdown = 60;
                            sendCodeButton.setClickable(true);
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(context.getResources()
                                    .getString(R.string.login_security_code_send_again_string));
                            trackEvent("\u53d6\u5f97\u9a8c\u8bc1\u7801\u5931\u8d25", "failure:" + err.getErrMsg());
                        } else {
                            threadCountDown.start();
                        }
                    }
                });
        // The button is disabled as soon as the request is sent, before the callback arrives, so
        // further taps send no more requests while waiting.
        sendCodeButton.setClickable(false);
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit in either field checks both buttons again.
        updateButtons();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateButtons(){
        if (!TextUtils.isEmpty(mobileInput.getText().toString())) {

            //获取验证码按钮
            if (!countingDown) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }

            //下一步按钮
            Pattern pattern = Pattern.compile("^\\d{4}$");
            Matcher matcher = pattern.matcher(codeInput.getText().toString());
            if (matcher.matches()) {
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            } else {
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
            }
        } else {
            // An empty number disables both buttons, whether or not a countdown is running.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setClickable(false);

            nextButton.setEnabled(false);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK reply from the picker is applied; its extras replace the stored code
        // and the labels, with the code shown after a plus sign, for example "+62".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            countryCode = intent.getStringExtra("countryCode");
            String countryName = intent.getStringExtra("countryName");
            areaView.setText(countryName);
            countryCodeView.setText("+" + countryCode);
        }
    }
}
