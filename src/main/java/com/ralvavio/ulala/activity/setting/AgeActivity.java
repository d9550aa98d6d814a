/*
 * Edits the user's age. The field is prefilled from the stored user info, and the save button
 * sends the typed text to DataService.updateUserInfo under the key "age". A successful reply is
 * stored, announced with the user-info-updated broadcast and closes the screen. A failed reply
 * shows its error message as a toast and leaves the screen open for another try.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

public class AgeActivity extends BaseActivity {

    private EditText ageInput;

    private void initViews(){
        ageInput = (EditText) findViewById(R.id.edit_age);
        if (AppUtils.getUserInfo(this) != null) {
            // The stored age is turned into text by string concatenation. Text that
            // AppUtils.isNumeric rejects is replaced by an empty string, so the field starts blank
            // instead of showing it.
            String age = AppUtils.getUserInfo(this)
                    .getAge() + "";
            if (!AppUtils.isNumeric(age))
                age = "";
            ageInput.setText(age);
            // Using the text length as the selection puts the cursor after the last character,
            // ready for editing.
            ageInput.setSelection(age.length());
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAge(v);
            }
        });
    }

    private void finishWithUserInfo(UserInfo userInfo) {
        AppUtils.saveUserInfo(userInfo);
        // Sent only after saving. EditMainActivity listens for this action and redraws from
        // AppUtils.loadUserInfo.
        sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"年龄编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"年龄编辑页面");
    }

    public void saveAge(View view) {
        trackEvent("保存年龄","保存年龄");
        // The text is sent as typed, empty included. The only check on it here is the error code
        // in the reply.
        String age = ageInput.getText().toString();
        DataService.getInstance(this).updateUserInfo("age", age, new ServiceCallback() {
            public void onUpdateFinished(UpdateUserInfo resp) {
                super.onFinished(resp);
                if (resp.getErrCode() != 0) {
                    ToastHelper.showToast(AgeActivity.this,resp.getErrMsg());
                } else {
                    UserInfo userInfo = resp.getUserInfo();
                    finishWithUserInfo(userInfo);
                }

            }

            @Override
            public void onFinished(Object o) {
                // Assumes the service delivers an UpdateUserInfo; the cast routes it to
                // onUpdateFinished.
                onUpdateFinished((UpdateUserInfo) o);
            }
        });
    }
}
