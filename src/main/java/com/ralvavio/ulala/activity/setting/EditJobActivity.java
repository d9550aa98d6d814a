/*
 * Edits the user's job text. The field is prefilled from the stored workStr. The save button sends
 * the typed text to DataService.updateUserInfo under the key "workStr". Success stores the
 * returned user info, broadcasts the update and closes the screen, while an error code only shows
 * its message as a toast. Keyboard editor actions are swallowed, leaving the save button as the
 * only way to submit.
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

public class EditJobActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private EditText jobInput;

    private void initViews() {
        jobInput = (EditText) findViewById(R.id.edit_job);
        UserInfo userInfo = AppUtils.getUserInfo(this);
        if (userInfo != null && userInfo.getWorkStr() != null) {
            // The stored job goes through AppUtils.truncate with a limit of 20 before it is shown.
            String job = AppUtils.truncate(
                    userInfo.getWorkStr(),
                    20);
            jobInput.setText(job);
            try {
                // setSelection throws if the index is beyond the text the field holds. Any
                // exception is ignored, and the cursor keeps its position after setText.
                jobInput.setSelection(job.length());
            } catch (Exception e) {
            }
        }
        // onEditorAction below returns true without saving, so the keyboard action key never
        // submits.
        jobInput.setOnEditorActionListener(this);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEditJob(v);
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
        setContentView(R.layout.activity_edit_job);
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
        trackPageStart(this, "工作编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"工作编辑页面");
    }

    public void saveEditJob(View view) {
        trackEvent("保存工作","保存工作");
        // Sent as typed; an empty string is not filtered out here.
        String job = jobInput.getText().toString();
        DataService.getInstance(this).updateUserInfo("workStr", job, new ServiceCallback() {
            public void onUpdateFinished(UpdateUserInfo resp) {
                super.onFinished(resp);
                if (resp.getErrCode() != 0) {
                    // On failure the typed text stays in the field for another attempt.
                    ToastHelper.showToast(EditJobActivity.this, resp.getErrMsg());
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
