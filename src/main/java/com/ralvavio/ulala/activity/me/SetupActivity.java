/*
 * Settings screen that shows and clears the external cache size, opens the feedback, about, bind
 * and blacklist screens, reports a Google Play Services problem and signs the user out. onCreate
 * sets the layout, wires the click listeners in initViews, then runs checkGooglePlayServices,
 * which may prepare an error dialog that the check view shows later. Cache clearing runs behind a
 * confirmation dialog in an AsyncTask, with dialogHandler asked to show and hide a progress dialog
 * around the work. Sign-out goes through revokeFacebookAndSignOut, and each of its paths reaches
 * signOutLocally, either directly or from the Graph request callback.
 */
package com.ralvavio.ulala.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.FileUtil;
import com.ralvavio.ulala.xmpp.ConnectionManager;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

    private Resources resources;
    private Context appContext;

    private RelativeLayout ccLayout;
    private TextView ccQuantityText;
    private RelativeLayout ufLayout;
    private RelativeLayout auLayout;
    private View googleCheckView;

    private Dialog progressDialog = null;
    /**
     * Initialised as a field while the activity is constructed on the main thread, so messages
     * sent from the AsyncTask's background thread are handled on the main thread. Message 0 shows
     * the dialog and message 1 hides it only if it is showing; both do nothing while
     * progressDialog is null.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // show dialog
                case 0:
                    if(progressDialog != null) progressDialog.show();
                    break;

                // hide dialog
                case 1:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    private AlertDialog.Builder dialogBuilder;
    private Dialog googleErrorDialog = null;

    private void initViews() {
        resources = getResources();
        appContext = this.getApplicationContext();

        ccLayout = (RelativeLayout) findViewById(R.id.setup_cc);
        ccLayout.setOnClickListener(this);

        ccQuantityText = (TextView) findViewById(R.id.setup_cc_quantity);
        // The size lookup may throw; if it does, the label keeps its layout text and the screen
        // still opens.
        try {
            ccQuantityText.setText(FileUtil.getExternalStorageSize(UApp.getAppContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ufLayout = (RelativeLayout) findViewById(R.id.setup_uf);
        ufLayout.setOnClickListener(this);

        auLayout = (RelativeLayout) findViewById(R.id.setup_au);
        auLayout.setOnClickListener(this);

        googleCheckView = findViewById(R.id.check_google);
        // Tapping this view shows googleErrorDialog, which checkGooglePlayServices fills in only
        // for a resolvable error.
        googleCheckView.setOnClickListener(this);
    }

    /**
     * Performs local sign-out. It opens login, drops the connection, wipes default preferences
     * and the cached user, then broadcasts the exit action to other screens.
     */
    private void signOutLocally() {
        Intent intent = new Intent(SetupActivity.this,
                LoginAcitivty.class);
        // Login is started before the session state is wiped. This activity does not finish itself
        // here; other screens get the exit broadcast instead.
        startActivity(intent);

        ConnectionManager.release();
        // Clears every key in the default shared preferences, not only the login ones.
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
        AppUtils.setUserInfo(null);

        Intent exitIntent = new Intent("com.ralvavio.ulala.exit");
        UApp.getAppContext().sendBroadcast(exitIntent);
    }

    /**
     * Signs out. With a Facebook token it first revokes the app's permissions, then logs out of
     * Facebook and signs out locally. Without a token, or if building the request throws, it signs
     * out locally at once.
     */
    private void revokeFacebookAndSignOut() {

        final AccessToken accessToken;
        try {
            accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                signOutLocally();
                return;
            }

            // Sends a DELETE to /me/permissions/ with the current token. The callback ignores the
            // response, so it continues the same way whatever the result.
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // The SDK is initialised before logOut, and local sign-out follows, so
                            // login opens only after the Facebook session is cleared.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                            signOutLocally();
                        }
                    });
            request.executeAsync();

        } catch (Exception e) {
            signOutLocally();
            // String.valueOf turns a null message into the text "null", so Log.e always gets a
            // string.
            Log.e("Ulala", String.valueOf(e.getMessage()));
        }
    }

    private void clearCache() {
        trackEvent("清除缓存弹出框", "清除缓存弹出框");
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(resources.getString(R.string.alert_msg));
        dialogBuilder.setMessage(resources.getString(R.string.setup_cc_message));
        dialogBuilder
                .setNegativeButton(resources.getText(R.string.label_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialogBuilder.setPositiveButton(resources.getString(R.string.label_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deletion runs off the main thread. onPostExecute runs back on the main
                // thread, so the size label can be updated there directly.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The show message is posted before the deletion starts. A failure is
                            // tracked only when it has a message, and onPostExecute still sends
                            // the hide message either way.
                            dialogHandler.sendEmptyMessage(0);
                            clearCacheData();
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                trackEvent("清除缓存失败", "清除缓存失败:"
                                        + e.getMessage());
                            };
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        dialogHandler.sendEmptyMessage(1);
                        try {
                            ccQuantityText.setText(FileUtil.getExternalStorageSize(UApp.getAppContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.execute();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void clearCacheData() {
        FileUtil.clearExternalCache(UApp.getAppContext());
    }

    private void openFeedback() {
        String phoneModel = Build.MODEL;
        int sdkVersion = Build.VERSION.SDK_INT;
        String balalaVersion = AppUtils.getAppVersionName(this);
        String language = getLocaleLanguage();
        // Appends accessToken, phoneModel (Build.MODEL), sdkVersion (the API level), balalaVersion
        // (the app version name) and lang, in that order, to apiBase plus "/feedback/index".
        String url = ServerConfig.apiBase + "/feedback/index?accessToken=" + AppUtils.getAccessToken(this) +
                "&phoneModel=" + phoneModel + "&sdkVersion=" + sdkVersion
                + "&balalaVersion=" + balalaVersion + "&lang=" + language;
        WebActivity.start(this, url,true);
    }

    private boolean checkGooglePlayServices() {
        String TAG = "UApp";
/*
* Google Play Services SDKがデバイスで利用可能かチェックする
*/
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int resultCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. Only a user-resolvable one reveals the
        // check view and builds a dialog with request code 9000; if building it throws,
        // googleErrorDialog stays null and tapping the view does nothing.
        if (resultCode != ConnectionResult.SUCCESS) {
            // デバイスでGoogle Play Servicesが無効あるいは利用できないが、
            // ユーザーが解決できるエラーならエラーダイアログを用意する
            if (apiAvailability.isUserResolvableError(resultCode)) {
                googleCheckView.setVisibility(View.VISIBLE);
                try {
                    googleErrorDialog =
                            apiAvailability.getErrorDialog(this, resultCode, 9000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, resultCode + "");
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
// デバイスでGoogle Play Servicesが利用できる状態であれば true を返す
        return true;
    }


    /**
     * Has the single View parameter that Android's android:onClick layout attribute calls; it
     * opens BindActivity.
     */
    public void account(View view) {
        trackEvent("跳转到绑定界面", "跳转到绑定界面");
        Intent it = new Intent(SetupActivity.this, BindActivity.class);
        startActivity(it);
    }

    public void blackList(View view) {
        trackEvent("跳转到黑名单", "跳转到黑名单");
        Intent it = new Intent(SetupActivity.this, BlackListActivity.class);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setup_cc:
                trackEvent("删除缓存", "删除缓存");
                clearCache();
                break;
            case R.id.check_google:
                // This is null when no resolvable error was found or when building the dialog
                // failed.
                if (googleErrorDialog != null) {
                    googleErrorDialog.show();
                }
                break;
            case R.id.setup_uf:
                // The setup_uf row opens the feedback web page.
                trackEvent("跳转到市场应用", "跳转到市场应用");
                openFeedback();

                break;
            case R.id.setup_au:
                trackEvent("跳转到关于我们页面", "跳转到关于我们页面");
                Intent it = new Intent(this, AboutUs.class);
                startActivity(it);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        initViews();
        // Runs after initViews because it may change googleCheckView's visibility, so that view
        // must already be looked up.
        checkGooglePlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.trackPageStart(this, "设置页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.trackPageEnd(this, "设置页面");
    }

    /**
     * A View-parameter click handler like account; it records the event and hands off to
     * revokeFacebookAndSignOut.
     */
    public void signOut(View view) {
        trackEvent("退出登录", "退出登录");
        revokeFacebookAndSignOut();
    }
}
