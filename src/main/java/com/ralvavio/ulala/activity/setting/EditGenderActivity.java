/*
 * Lets the user pick a gender by tapping one of two images, then saves the choice through
 * DataService.updateUserInfo under the key "sex". Each tap sets selectedGender (1 for the male
 * image, 0 for the female one) and swaps both drawables, so only the tapped image shows as
 * selected. Saving sends the value as text. Success stores the returned user info, broadcasts the
 * update and closes the screen. An error code is tracked and its message shown as a toast.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

public class EditGenderActivity extends BaseActivity {

    private ImageView maleImage;
    private ImageView femaleImage;
    /**
     * Null until the user taps an image. It is not prefilled from the stored sex, so saving before
     * any tap sends nothing.
     */
    private Integer selectedGender;

    /**
     * Set in bindGenderViews and read by both image click listeners to load drawables.
     */
    private Resources resources;

    private void initClickListeners() {
        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("选择性别为男","选择性别为男");
                selectedGender = 1;
                // Both images are redrawn on every tap. For example, switching from female to male
                // also clears the female highlight.
                maleImage.setImageDrawable(resources
                        .getDrawable(R.drawable.man_da_selected));
                femaleImage.setImageDrawable(resources
                        .getDrawable(R.drawable.female_da));
            }
        });
        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("选择性别为女","选择性别为女");
                selectedGender = 0;
                maleImage.setImageDrawable(resources
                        .getDrawable(R.drawable.man_da));
                femaleImage.setImageDrawable(resources
                        .getDrawable(R.drawable.female_da_selected));
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitGender();
            }
        });
    }

    private void finishWithUserInfo(UserInfo userInfo) {
        AppUtils.saveUserInfo(userInfo);
        // Sent after saving, so EditMainActivity's receiver redraws from the newly stored data.
        sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
        this.finish();
    }

    /**
     * Must run before initClickListeners, because it looks up the two image views and the
     * resources that the click listeners use.
     */
    private void bindGenderViews() {
        maleImage = (ImageView) findViewById(R.id.genderman);
        femaleImage = (ImageView) findViewById(R.id.genderfemale);

        UserInfo user = AppUtils.getUserInfo(this);
        resources = this.getResources();
        // The stored sex only chooses the initial highlight: 1 highlights the male image, and any
        // other value highlights the female one. The other image keeps the drawable set in the
        // layout.
        if (user.getSex() == 1) {
            maleImage.setImageDrawable(resources
                    .getDrawable(R.drawable.man_da_selected));
        } else {
            femaleImage.setImageDrawable(resources
                    .getDrawable(R.drawable.female_da_selected));
        }
    }

    /**
     * Sends the selected gender to the server; both the save button and saveGender lead here.
     */
    private void submitGender() {
        // With no tap yet, the method returns without a request and without any message to the
        // user.
        if (this.selectedGender != null) {
            // For example, after tapping the female image this gives "0".
            String gender = Integer.toString(selectedGender);
            DataService.getInstance(this).updateUserInfo("sex", gender, new ServiceCallback() {

                public void onUpdateFinished(UpdateUserInfo resp) {
                    super.onFinished(resp);
                    // A non-zero error code is a failure. The screen stays open with the current
                    // choice still highlighted, so saving can be retried.
                    if (resp.getErrCode() != 0) {
                        trackEvent("修改性别失败","修改性别失败");
                        ToastHelper.showToast(EditGenderActivity.this, resp.getErrMsg());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gender);
        bindGenderViews();
        initClickListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"性别编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"性别编辑页面");
    }

    public void saveGender(View view) {
        // Has the same effect as the save button; the View argument is not used.
        submitGender();
    }
}
