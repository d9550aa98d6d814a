/*
 * Edits the user's nickname. The field is prefilled from the stored nickname. The save button
 * sends the typed text to DataService.updateUserInfo under the key "nickName", but only when it is
 * not empty. Success stores the returned user info, broadcasts the update and closes the screen,
 * while an error code shows its message as a toast. Keyboard editor actions are swallowed, so only
 * the save button submits.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

public class EditNameActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText nameInput;

    private void initViews(){
        nameInput = (EditText) findViewById(R.id.edit_nick);
        UserInfo userInfo = AppUtils.getUserInfo(this);
        if (userInfo != null && userInfo.getNickName() != null) {
            // The stored nickname goes through AppUtils.truncate with a limit of 20 before it is
            // shown.
            final String nick = AppUtils.truncate(
                    userInfo.getNickName(),
                    20);
            nameInput.setText(nick);
            try {
                // setSelection throws if the index is beyond the text the field holds. Any
                // exception is ignored, and the cursor stays where setText left it.
                nameInput.setSelection(nick.length());
            } catch(Exception e) {
            }
        }
        // onEditorAction below returns true without saving, so the keyboard action key never
        // submits.
        nameInput.setOnEditorActionListener(this);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEditNickname(v);
            }
        });
    }

    private void finishWithUserInfo(UserInfo userInfo) {
        AppUtils.saveUserInfo(userInfo);
        // Sent after saving, so EditMainActivity's receiver redraws with the new nickname.
        sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        initViews();
    }

    // Consumes every editor action
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"昵称编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"昵称编辑页面");
    }

    public void saveEditNickname(View view) {
        trackEvent("保存昵称","保存昵称");
        String nickname = nameInput.getText().toString();
        // An empty field sends nothing, shows no message and keeps the screen open.
        // Whitespace-only text is not empty by this check and is sent.
        if (!TextUtils.isEmpty(nickname)) {

            DataService.getInstance(this).updateUserInfo("nickName", nickname,
                    new ServiceCallback() {
                        public void onUpdateFinished(UpdateUserInfo resp) {
                            super.onFinished(resp);
                            if (resp.getErrCode() != 0) {
                                // On failure the typed nickname stays in the field for another
                                // attempt.
                                ToastHelper.showToast(EditNameActivity.this,resp.getErrMsg());

                            } else {
                                UserInfo userInfo = resp.getUserInfo();
                                finishWithUserInfo(userInfo);
                            }

                        }

                        @Override
                        public void onFinished(Object o) {
                            // Assumes the service delivers an UpdateUserInfo and forwards it to
                            // onUpdateFinished.
                            onUpdateFinished((UpdateUserInfo) o);
                        }
                    });
        }
    }
}
