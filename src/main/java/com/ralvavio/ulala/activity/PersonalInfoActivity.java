/*
 * Runs an identity-verification flow in two steps hosted in one container, with
 * MobileVerifyFragment shown first. When onMobileVerify is called, verifyMobile runs and, on
 * success, UploadIdFragment replaces the first fragment. When onUploadSubmit is called, the
 * activity fetches a private upload token, downsamples and compresses the photo, uploads it
 * through a Qiniu UploadManager, then sends the returned file key with the name and id number to
 * DataService.authentication. Both steps share the single loadingDialog field: each step replaces
 * it with a fresh dialog, and each path that ends a step dismisses it.
 */
package com.ralvavio.ulala.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.AuthStatus;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.fragment.MobileVerifyFragment;
import com.ralvavio.ulala.fragment.UploadIdFragment;
import com.ralvavio.ulala.model.QiniuToken;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements MobileVerifyFragment.OnMobileVerifyListener, UploadIdFragment.OnUploadIdListener {
    /**
     * Both fragments are created in onCreate, but only mobileVerifyFragment is added there;
     * uploadIdFragment is recreated in the verify callback if it is null.
     */
    private MobileVerifyFragment mobileVerifyFragment;
    private UploadIdFragment uploadIdFragment;

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "个人信息页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "个人信息页面");
    }

    private UploadManager uploadManager;

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_info);

        initUploadManager();
        mobileVerifyFragment = new MobileVerifyFragment();
        uploadIdFragment = new UploadIdFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mobileVerifyFragment);
        transaction.commit();
    }

    /**
     * Data above 512 KiB is uploaded in 256 KiB pieces, so for example a 1.2 MiB image goes as
     * five chunks with the last one partial.
     */
    private void initUploadManager() {
        trackEvent("七牛初始化", "七牛初始化");

        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(ServerConfig.uploadZone)
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * Dismisses a dialog that is still showing before the activity goes away so that its window is
     * not leaked; exceptions from the dialog are swallowed.
     */
    @Override
    public void onDestroy() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }

    /**
     * Any earlier dialog is dismissed and dropped first so that only one is on screen.
     */
    @Override
    public void onMobileVerify(String countryCode, String mobile, String code) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            // ignore
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        DataService.getInstance(UApp.getInstance()).verifyMobile(countryCode, mobile, code, new ServiceCallback() {
            public void handleVerifyResult(ResponseError re) {
                super.onFinished(re);
                if (re.getErrCode() != 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showToast(PersonalInfoActivity.this, re.getErrMsg());
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (uploadIdFragment == null) {
                        uploadIdFragment = new UploadIdFragment();
                    }
                    // Replacing with addToBackStack lets the back key return to the mobile step.
                    transaction.replace(R.id.container, uploadIdFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFinished(Object result) {
                handleVerifyResult((ResponseError) result);
            }
        });

    }

    /**
     * Needs uploadManager from onCreate. The token request, decode, upload and authentication run
     * as a chain of callbacks, and a failure at any stage dismisses the dialog and stops the
     * chain.
     */
    @Override
    public void onUploadSubmit(final String name, final String idNum, final Uri photoUri) {
        trackEvent("七牛上传图片", "七牛上传图片");

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            // ignore
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        final DataService ds = DataService.getInstance(UApp.getInstance());
        ds.getQiniuPrivateToken(new ServiceCallback() {
            public void handleToken(QiniuToken token) {
                super.onFinished(token);
                // A token error stops the chain before the photo stream is opened.
                if (token.getErrCode() != 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showToast(PersonalInfoActivity.this, token.getErrMsg());
                    return;
                }
                InputStream in = null;
                try {

                    Map<String, String> params = new HashMap<>();
                    final ContentResolver resolver = getContentResolver();
                    in = resolver.openInputStream(photoUri);

                    // first pass only reads the bounds to pick a sample size
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    // inSampleSize shrinks each side by that factor, so a sample size of 4 turns a
                    // 4000 by 3000 photo into 1000 by 750 pixels.
                    options.inSampleSize = BitmapUtil.computeSampleSize(options, 1024, 1024);
                    options.inJustDecodeBounds = false;

                    // The bounds pass has consumed the stream, so it is closed and a fresh one is
                    // opened for the pixel decode. Setting in to null keeps the finally block from
                    // closing the old stream again if the reopen fails.
                    in.close();
                    in = null;

                    in = resolver.openInputStream(photoUri);
                    Bitmap bmp = BitmapFactory.decodeStream(in, null, options);

                    byte[] data = BitmapUtil.compressForUpload(bmp);

                    //存储image数据
                    uploadManager.put(data, null, token.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // The upload passes a null key, so the file name is read back from the
                            // key field of the JSON reply, and authentication receives that key
                            // rather than the image.
                            if (info.isOK()) {
                                try {
                                    final String imgKey = response.getString("key");

                                    ds.authentication(name, idNum, imgKey, new ServiceCallback() {
                                        public void handleAuthStatus(AuthStatus status) {
                                            super.onFinished(status);
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            // A server error shows a toast and leaves the form
                                            // open; only error code 0 reaches onAuthComplete.
                                            if (status.getErrCode() != 0) {
                                                Toast.makeText(PersonalInfoActivity.this, status.getErrMsg(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                onAuthComplete(status);
                                            }
                                        }

                                        @Override
                                        public void onFinished(Object result) {
                                            handleAuthStatus((AuthStatus) result);
                                        }
                                    });
                                } catch (Exception e) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    Log.e("Ulala", e.getMessage());
                                    Log.e("Ulala", "issue iamge upload failed");
                                }
                            } else {
                                // An upload failure is only logged with info.error; the dialog
                                // closes but no toast is shown.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                Log.e("Ulala", info.error);
                                Log.e("Ulala", "issue iamge upload failed");
                            }
                        }
                    }, new UploadOptions(params, null, false, null, null));

                } catch (Exception e) {
                    // Any failure while reading, decoding or starting the upload is tracked and
                    // shown; the finally block still closes the stream.
                    trackEvent("上传图片失败", e.getMessage());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showToast(PersonalInfoActivity.this, e.getMessage());
                } finally {
                    // Closes whichever stream is still open, which is the second one after a
                    // normal decode or the first one if decoding bounds threw.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFinished(Object result) {
                handleToken((QiniuToken) result);
            }
        });

    }

    /**
     * Saves the review status under "authStatus" and shows a confirmation dialog whose accept
     * button finishes the activity; reject leaves it open.
     */
    private void onAuthComplete(AuthStatus status) {
        ToastHelper.showDialog(this, getString(R.string.auth_msg_upload_done), new ToastHelper.ConfirmListener() {
            @Override
            public void accept(DialogInterface dialog, int which) {
                PersonalInfoActivity.this.finish();
            }

            @Override
            public void reject(DialogInterface dialog, int which) {
                // ignored
            }

        });
        AppUtils.saveInt(UApp.getInstance(), "authStatus", status.getReviewStatus());
    }
}
