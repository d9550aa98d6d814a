/*
 * Shows the user's profile (avatar, nickname, gender icon, BNo, age, hometown, job) and opens a
 * separate editor screen for each field. When an editor saves, the user-info-updated broadcast
 * reaches ProfileUpdateReceiver, which calls showUserInfo to redraw from AppUtils.loadUserInfo.
 * The avatar is changed on this screen. A picked or taken image is cropped, an upload token is
 * fetched from DataService, and the image is compressed and uploaded with the UploadManager. The
 * returned key is then saved as "headImgKey". A loading dialog covers the whole avatar flow. It is
 * closed on each failure branch, or by showUserInfo once the update broadcast arrives.
 */
package com.ralvavio.ulala.activity.setting;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.QiniuToken;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditMainActivity extends BaseActivity {

    private SimpleDraweeView avatarView;
    private TextView nickView;
    private ImageView genderView;
    private TextView bnoView;
    private TextView ageView;
    private TextView hometownView;
    private TextView jobView;
    /**
     * Built once in onCreate by initUploadManager and reused for every avatar upload.
     */
    private UploadManager uploadManager;

    /**
     * Created on the first cropped image and reused afterwards. It is dismissed on each failure
     * branch and in showUserInfo.
     */
    private LoadingDialog loadingDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver userInfoReceiver;

    private void showUserInfo() {
        trackEvent("获取个人信息","获取个人信息");
        // After a successful avatar update, this redraw is what closes the loading dialog. The
        // null check covers calls made before any upload has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        UserInfo userInfo = AppUtils.loadUserInfo(this);
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
                // The avatar URL goes through AppUtils.resizeImageUrlBySize with ImageSize2.SMALL.
                // An empty URL leaves the currently shown image untouched.
                this.avatarView.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(userInfo
                        .getHeadImgUrl(), AppUtils.ImageSize2.SMALL)));
            }
            this.nickView.setText(userInfo.getNickName());
            this.genderView
                    .setImageResource(userInfo.getSex() == 0 ? R.drawable.global_female
                            : R.drawable.global_male);
            this.bnoView.setText(userInfo.getBNo() + "");
        }
        // A missing user, or an age of zero or below, shows the take_a_guess string instead. For
        // example, age 0 shows the placeholder and age 25 shows "25".
        if ((userInfo != null) && (userInfo.getAge() > 0)) {
            this.ageView.setText(userInfo.getAge() + "");
        } else {
            this.ageView.setText(getString(R.string.take_a_guess));
        }

        // An empty or missing hometown shows the mars string as a placeholder.
        if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getAddressStr()))) {
            this.hometownView.setText(userInfo.getAddressStr());
        } else {
            this.hometownView.setText(getString(R.string.mars));
        }

        // There is no else branch, so an empty job leaves the view showing whatever text it
        // already had, from the layout or an earlier call.
        if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getWorkStr()))) {
            this.jobView.setText(userInfo.getWorkStr());
        }
    }

    private void saveUserInfo(UserInfo userInfo) {
        trackEvent("更新图片成功","更新图片成功");
        AppUtils.saveUserInfo(userInfo);
        // This activity's own ProfileUpdateReceiver also catches this broadcast, which redraws the
        // avatar and closes the loading dialog.
        sendBroadcast(new Intent("com.ralvavio.ulala.userinfoupdated"));
    }

    private void uploadAvatar(String token, final Uri uri) {
        trackEvent("七牛上传图片","七牛上传图片");
        try {
            Map<String, String> params = new HashMap<>();
            ContentResolver resolver = this.getContentResolver();
            //压缩图片，上传到七牛
            Bitmap bitmap = BitmapUtil.decodeUriSampled(resolver, uri);
            byte[] imageData = BitmapUtil.compressForUpload(bitmap);
            // With a null key the stored name is left to the upload service. The key it chose is
            // read back from the response JSON.
            uploadManager.put(imageData, null, token
                    , new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // Only an OK response leads on to the profile update. Any other outcome closes
                    // the dialog and logs the failure.
                    if (info.isOK()) {
                        try {
                            String imageKey = res.getString("key");
                            // Second step: the uploaded key is saved on the profile under
                            // "headImgKey", and the user info in the reply is then stored through
                            // saveUserInfo.
                            DataService.getInstance(EditMainActivity.this)
                                    .updateUserInfo("headImgKey", imageKey, new ServiceCallback() {
                                        public void onUpdateFinished(UpdateUserInfo resp) {
                                            super.onFinished(resp);
                                            if (resp.getErrCode() != 0) {
                                                // The dialog must be closed here, because only the
                                                // success path redraws and dismisses it.
                                                loadingDialog.dismiss();
                                                ToastHelper.showToast(EditMainActivity.this,
                                                        resp.getErrMsg());

                                            } else {
                                                UserInfo userInfo = resp.getUserInfo();
                                                saveUserInfo(userInfo);
                                            }

                                        }

                                        @Override
                                        public void onFinished(Object o) {
                                            onUpdateFinished((UpdateUserInfo) o);
                                        }
                                    });
                        } catch (Exception e) {
                            // Reached, for example, when the response JSON has no "key" field.
                            loadingDialog.dismiss();
                            Log.e("once", "issue iamge upload failed");
                        }
                    } else {
                        loadingDialog.dismiss();
                        Log.e("once", "issue iamge upload failed");
                    }
                }
            }, new UploadOptions(params, null, false,
                    null, null));
        } catch (Exception ecx){
            // Covers failures before or during the start of the upload, such as decoding or
            // compressing the image. The exception message is tracked.
            loadingDialog.dismiss();
            trackEvent("上传图片失败",ecx.getMessage());
        }
    }

    /**
     * Only binds the view fields. It must run before showUserInfo, which writes to them.
     */
    private void bindViews() {
        trackEvent("初始化编辑","初始化编辑");
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_avator);
        nickView = (TextView) findViewById(R.id.tv_nick);
        genderView = (ImageView) findViewById(R.id.iv_gender);
        bnoView = (TextView) findViewById(R.id.tv_bno);
        ageView = (TextView) findViewById(R.id.tv_age);
        hometownView = (TextView) findViewById(R.id.tv_hometown);
        jobView = (TextView) findViewById(R.id.tv_job);
    }

    /**
     * Builds the upload manager: 256 KB chunks, resumable upload above 512 KB, a 10 s connect
     * timeout and a 60 s response timeout. It must run before any upload.
     */
    private void initUploadManager() {
        trackEvent("七牛初始化","七牛初始化");
        Configuration config = new Configuration.Builder
                ().chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60)
                .zone(ServerConfig.uploadZone).build();
        uploadManager = new UploadManager(config);
    }

    @Override
    public void onImageSelected(Uri uri){
        trackEvent("选择头像","选择头像");
        // A null uri means nothing was chosen, and nothing else happens.
        if(uri!=null){
            requestCrop(uri);
        }

    }

    @Override
    public void onImageCropped(final Uri uri){
        if(uri!=null){
            // Created on first use and reused for later uploads.
            if(loadingDialog == null){
                loadingDialog= new LoadingDialog(EditMainActivity.this);
            }
            loadingDialog.show();
            // A fresh token is fetched for each cropped image and passed straight to uploadAvatar.
            DataService.getInstance(this).getQiniuToken(new ServiceCallback() {
                public void onTokenFinished(QiniuToken resp) {
                    super.onFinished(resp);
                    if (resp.getErrCode() != 0) {
                        // When getting the token fails, the event is tracked and the reason shown.
                        trackEvent("上传头像","获取骑牛token失败");
                        loadingDialog.dismiss();
                        ToastHelper.showToast(EditMainActivity.this, resp.getErrMsg());
                    } else {
                       uploadAvatar(resp.getToken(),uri);
                    }
                }

                @Override
                public void onFinished(Object o) {
                    // Assumes the service delivers a QiniuToken and forwards it to
                    // onTokenFinished.
                    onTokenFinished((QiniuToken) o);
                }
            });
        }
    }

    public void editAge(View view) {
        trackEvent("编辑年龄","编辑年龄");
        Intent intent = new Intent(EditMainActivity.this, AgeActivity.class);
        startActivity(intent);
    }

    public void editAvator(View v) {
        trackEvent("编辑头像","编辑头像");
        // Item 0 is the album entry and item 1 the camera entry. The click handler depends on this
        // order.
        final CharSequence[] pickActions = {this.getString(R.string.choose_photo_album), this.getString(R.string.choose_photo_camera)};

        try {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setItems(pickActions,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any index other than 0 falls through to taking a photo.
                                    if (which == 0) {
                                        requestPickImage();
                                    } else {
                                        requestTakePhoto();
                                    }
                                }
                            }
                    ).create().show();
        }catch (Exception e){
            // A failure to build or show the dialog is only printed, and the avatar stays
            // unchanged.
            e.printStackTrace();
        }
    }

    public void editGender(View view) {
        trackEvent("编辑性别","编辑性别");
        Intent intent = new Intent(EditMainActivity.this, EditGenderActivity.class);
        startActivity(intent);
    }

    public void editHomeTown(View view) {
        trackEvent("编辑家乡","编辑家乡");
        Intent intent = new Intent(EditMainActivity.this, EditHomeTownActivity.class);
        startActivity(intent);
    }

    public void editJob(View view) {
        trackEvent("编辑工作","编辑工作");
        Intent intent = new Intent(EditMainActivity.this, EditJobActivity.class);
        startActivity(intent);
    }

    public void editNick(View v) {
        trackEvent("编辑昵称","编辑昵称");
        Intent intent = new Intent(EditMainActivity.this, EditNameActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base implementation; nothing is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_main);
        bindViews();
        showUserInfo();
        initUploadManager();

        // Registered after the first draw. Later updates come both from the editors this screen
        // opens and from its own avatar flow.
        IntentFilter filter = new IntentFilter("com.ralvavio.ulala.userinfoupdated");
        userInfoReceiver = new ProfileUpdateReceiver();
        registerReceiver(userInfoReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfoReceiver != null) {
            // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive
            // the activity.
            unregisterReceiver(userInfoReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this,"个人信息编辑页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this,"个人信息编辑页面");
    }

    /**
     * An inner, non-static receiver so it can call showUserInfo on this activity instance.
     */
    class ProfileUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUserInfo();
        }
    }
}
