/*
 * Profile setup shown after registration: the user picks a nickname, a sex and an optional avatar,
 * then submits them to the server. Picking an avatar opens a chooser for album or camera. The
 * chosen image is cropped, previewed as a circle, and uploaded through the Qiniu upload manager
 * with a token fetched from the server; the stored key is kept in headImgKey. Submitting sends
 * headImgKey, sex and nickname together, and on success saves the returned user locally and starts
 * LogoActivity. The upload completes asynchronously, so a profile submitted before it finishes
 * carries whatever key is held at that moment.
 */
package com.ralvavio.ulala.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.model.QiniuToken;
import com.ralvavio.ulala.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册完后编辑个人信息
 */
public class FillDataActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private SimpleDraweeView avatorView;
    private SimpleDraweeView avatorPlaceholder;

    private EditText nickNameEdit;
    private View maleView;
    private View femaleView;
    /**
     * 1 means male and 0 female. It starts at 0, so if neither option is tapped, female is
     * submitted.
     */
    private int sex = 0;
    /**
     * Set from the upload reply; it keeps its initial value until an avatar upload succeeds.
     */
    private String headImgKey = "";

    private UploadManager uploadManager;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_data);

        bindViews();
        initUploadManager();
    }

    private void bindViews() {
        avatorView = (SimpleDraweeView) findViewById(R.id.avator);
        nickNameEdit = (EditText) findViewById(R.id.nick_name);
        maleView = findViewById(R.id.male);
        femaleView = findViewById(R.id.female);
        avatorPlaceholder = (SimpleDraweeView) findViewById(R.id.avator_placeholder);
        View nextView = findViewById(R.id.next);

        // Every click here, including both avatar views, is routed to onClick below.
        avatorView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        avatorPlaceholder.setOnClickListener(this);
        nickNameEdit.setOnEditorActionListener(this);
    }


    private void finishWithUser(UserInfo userInfo) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // The returned user is saved to the local database, replacing any existing row with the
        // same key, before moving on.
        AppUtils.getDaoSession(FillDataActivity.this).insertOrReplace(userInfo);
        // After saving, null is passed to AppUtils.setUserInfo. LogoActivity is then started, and
        // finish removes this screen from the back stack.
        AppUtils.setUserInfo(null);
        startActivity(new Intent(this, LogoActivity.class));
        finish();
    }

    /**
     * 更新用户信息
     */
    private void submitProfile() {
        // The dialog is created once and reused across submissions; each outcome path dismisses
        // it.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        String nickName = nickNameEdit.getText().toString();
        // Both strings are escaped with JSONObject.quote, and sex is sent as a quoted string.
        // Example: key k1, sex 1 and nickname Ann give
        // {"headImgKey":"k1","sex":"1","nickName":"Ann"}.
        String params = "{\"headImgKey\":" + JSONObject.quote(headImgKey) + ",\"sex\":\"" + sex + "\",\"nickName\":" + JSONObject.quote(nickName) + "}";
        DataService.getInstance(this).updateUserInfoMulti(params, new ServiceCallback<UpdateUserInfo>() {
            @Override
            public void onFinished(UpdateUserInfo r) {
                super.onFinished(r);
                // On an error code the dialog closes and the server message is shown, leaving the
                // form open for another try.
                if (r.getErrCode() != 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ToastHelper.showToast(FillDataActivity.this, r.getErrMsg());
                } else {
                    UserInfo userInfo = r.getUserInfo();
                    finishWithUser(userInfo);
                }
            }
        });
    }

    /**
     * 初始化七牛
     */
    private void initUploadManager() {
        trackEvent("七牛初始化","七牛初始化");
        // The upload region comes from ServerConfig; both timeouts are in seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  // 分片上传时每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传的阀值
                .connectTimeout(10) // 链接超时，秒
                .responseTimeout(60) // 服务器响应超时，秒
                .zone(ServerConfig.uploadZone) // 设置区域
                .build();
        uploadManager = new UploadManager(config);
    }


    @Override
    public void onImageSelected(Uri uri) {
        super.onImageSelected(uri);
        // A null uri is ignored. Otherwise the image goes to cropping, and the result arrives in
        // onImageCropped.
        if (uri != null) {
            requestCrop(uri);
        }
    }

    private void uploadAvator(String token, final Uri uri) {
        try{
            HashMap<String,String> imagesJson = new HashMap<>();
            ContentResolver mContentResolver = getContentResolver();
            // The image is decoded with sampling from the content uri, then compressed to bytes
            // for the upload.
            Bitmap bitmap = BitmapUtil.decodeUriSampled(mContentResolver,uri);
            byte[] bitmapBytes = BitmapUtil.compressForUpload(bitmap);
            // The key argument is null; the key actually stored is read back from the "key" field
            // of the reply.
            uploadManager.put(bitmapBytes, null, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // Only a successful reply updates headImgKey. Failures are logged, and
                            // the previous key stays.
                            if (info.isOK()) {
                                try {
                                    headImgKey = res.getString("key");
                                } catch (Exception e) {
                                    Log.e("once","issue iamge upload failed");
                                }
                            } else {
                                Log.e("once","issue iamge upload failed");
                            }
                        }
                    }, new UploadOptions(imagesJson, null, false,
                            null, null));
        }catch (Exception e){
            // Any failure while decoding, compressing or starting the upload is recorded as a
            // tracked event with the exception message.
            trackEvent("上传图片异常",e.getMessage());
        }

    }

    @Override
    public void onImageCropped(final Uri uri) {
        super.onImageCropped(uri);
        if (uri != null) {
            avatorView.setVisibility(View.VISIBLE);
            // The preview is decoded at the big avatar size and drawn as a circle, and the
            // placeholder is hidden once the real avatar view is shown.
            int size = (int) getResources().getDimension(R.dimen.size_avator_big);// 默认是头像的大小
            Bitmap bitmap = BitmapUtil.decodeUriScaled(uri, this, size, size);
            // If decoding fails the preview stays empty, but the token request and upload still go
            // ahead.
            if (bitmap != null){
                avatorView.setImageBitmap(BitmapUtil.toRoundedCircle(bitmap));
            }
            avatorPlaceholder.setVisibility(View.GONE);

            // A new upload token is requested for each cropped image. A token error is tracked and
            // nothing is uploaded.
            DataService.getInstance(this).getQiniuToken(new ServiceCallback<QiniuToken>() {
                @Override
                public void onFinished(QiniuToken qiniuToken) {
                    super.onFinished(qiniuToken);
                    if (qiniuToken.getErrCode() != 0) {
                        trackEvent("上传头像","获取骑牛token失败");
                    } else {
                        uploadAvator(qiniuToken.getToken(), uri);
                    }
                }
            });

        }
    }

    public void editAvator(View view) {
        trackEvent("编辑头像","编辑头像");
        final CharSequence[] items = {getString(R.string.choose_photo_album), getString(R.string.choose_photo_camera)};
        String title = getString(R.string.choose_photo_title);
        try {
            new AlertDialog.Builder(this).setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the album and item 1 the camera, matching the order of the items
                    // array.
                    if (which == 0) {
                        requestPickImage();
                    } else {
                        requestTakePhoto();
                    }
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click before the action runs.
        setKeyboardVisible(v, false);
        switch (v.getId()) {
            case R.id.avator_placeholder:
                trackEvent("编辑头像", "编辑头像");
                editAvator(v);
                break;
            case R.id.male:
                // The selected option gets the solid background and the other gets the stroked
                // one.
                maleView.setBackgroundResource(R.drawable.bg_white_solid);
                femaleView.setBackgroundResource(R.drawable.bg_white_stroke);
                sex = 1;
                break;
            case R.id.female:
                maleView.setBackgroundResource(R.drawable.bg_white_stroke);
                femaleView.setBackgroundResource(R.drawable.bg_white_solid);
                sex = 0;
                break;
            case R.id.avator:
                trackEvent("编辑头像", "编辑头像");
                editAvator(v);
                break;
            case R.id.next:
                trackEvent("保存编辑信息", "保存编辑信息");
                submitProfile();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Page tracking starts here and ends in onStop.
        trackPageStart(this,"注册个人信息编辑页面");
    }
    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "注册个人信息页面");
    }

}
