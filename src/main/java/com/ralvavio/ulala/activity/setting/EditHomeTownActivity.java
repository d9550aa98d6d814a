/*
 * Edits the user's hometown text. The field is prefilled from the stored addressStr. The save
 * button sends the typed text to DataService.updateUserInfo under the key "addressStr". Success
 * stores the returned user info, broadcasts the update and closes the screen, while an error code
 * only shows its message as a toast. The keyboard's action key is swallowed, so the save button is
 * the only way to submit.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.Intent;
import android.os.Bundle;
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

public class EditHomeTownActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private EditText hometownInput;

    private void initViews(){
        hometownInput = (EditText) findViewById(R.id.edit_hometown);
        UserInfo userInfo = AppUtils.getUserInfo(this);
        if (userInfo != null && userInfo.getAddressStr() != null) {
            // The stored hometown goes through AppUtils.truncate with a limit of 20 before it is
            // shown.
            final String hometown = AppUtils.truncate(
                    userInfo.getAddressStr(),
                    20);
            hometownInput.setText(hometown);
            try {
                // setSelection throws when the index exceeds the text the field actually holds.
                // Any exception here is ignored, and the cursor stays wherever setText left it.
                hometownInput.setSelection(hometown.length());
            } catch(Exception e) {
            }
        }
        // Editor actions go to onEditorAction, which returns true without saving, so pressing the
        // keyboard action key does nothing here.
        hometownInput.setOnEditorActionListener(this);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEditHomeTown(v);
            }
        });
    }

    private void finishWithUserInfo(UserInfo userInfo) {
        AppUtils.saveUserInfo(userInfo);
        // Sent after saving, so EditMainActivity's receiver redraws from the newly stored data.
        sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_home_town);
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
        trackPageStart(this,"家乡编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"家乡编辑页面");
    }

    public void saveEditHomeTown(View view) {
        trackEvent("保存家乡","保存家乡");
        // Sent as typed; an empty string is not filtered out here.
        String hometown = hometownInput.getText().toString();
        DataService.getInstance(this).updateUserInfo("addressStr", hometown, new ServiceCallback() {
            public void onUpdateFinished(UpdateUserInfo resp) {
                super.onFinished(resp);
                if (resp.getErrCode() != 0) {
                    // On failure the typed text stays in the field so it can be corrected and
                    // saved again.
                    ToastHelper.showToast(EditHomeTownActivity.this,resp.getErrMsg());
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
