/*
 * Base Retrofit callback used by most RestApiService calls: success passes a 200 response to
 * onFinished, and failure either ends the session on HTTP 401 or hands the error to onError.
 * Subclasses override onFinished and onError; the default onFinished refreshes the stored user
 * when the body is an OtherUser and broadcasts level-up and new-system-message events.
 */
package com.ralvavio.ulala.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceCallback<T> implements Callback<T> {
    /**
     * ERR_CODE_NORMAL and ERR_CODE_AUTH_DENY carry the same 200 and 401 that success and failure
     * test as literals.
     */
    public static final int ERR_CODE_NORMAL = 200;
    public static final int ERR_CODE_AUTH_DENY = 401;
    public static final int ERR_CODE_OUT_OF_DIAMOND = 12041;

    public ServiceCallback() {
    }

    @Override
    public void success(T t, Response response) {
        try {

            // Any other status, such as 204, reaches neither onFinished nor onError; exceptions
            // thrown by a subclass's onFinished are printed and not passed back to Retrofit.
            if (response.getStatus() == 200) {
                onFinished(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        Context context = UApp.getContext();
        String toastMsg = context.getString(R.string.unknow_error);

        // On 401 the token is set to null through AppUtils and DataService before LoginAcitivty
        // opens, and onError is not called, so subclasses never see this case.
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
            AppUtils.saveAccessToken(context, null);
            DataService.getInstance(context).setOnceAccessToken(null);
            ToastHelper.showToast(UApp.getContext(), context.getString(R.string.msg_401));

            Intent intent = new Intent(context, LoginAcitivty.class);
            // Needed because the application context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            context.sendBroadcast(new Intent("com.ralvavio.ulala.exit"));
        } else {
            switch (retrofitError.getKind()) {
                case HTTP:
                case NETWORK:
                    toastMsg = context.getString(R.string.network_error);
                    Log.e("Ulala", "http error,url:" + stripQuery(retrofitError.getUrl()));
                    Log.e("Ulala", "http error message:" + retrofitError.getMessage());
                    break;
                case CONVERSION:
                    toastMsg = context.getString(R.string.network_error);
                    Log.e("Ulala", "conversion error,url:" + stripQuery(retrofitError.getUrl()));
                    Log.e("Ulala", "conversion error message:" + retrofitError.getMessage());
                    break;
                // Unexpected errors are not logged here.
                case UNEXPECTED:
                    break;
            }
            onError(retrofitError);
        }
    }

    // Drops the query part so the access token is not written to the log.
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        // For example a url ending /task/list?access-token=abc is cut back to end at /task/list; a
        // url without '?' comes back unchanged.
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Empty hook run for every failure except 401; subclasses override it.
     */
    public void onError(RetrofitError error) {

    }

    public void onFinished(T t) {
        try {
            if (t instanceof OtherUser) {
                UserInfo oldInfo = AppUtils.getUserInfo(UApp.getContext());
                UserInfo userInfo = ((OtherUser) t).getUserInfo();
                // Updates only when UserInfo.equals matches the stored user; a null user info
                // throws and is absorbed by the empty catch.
                if (userInfo.equals(oldInfo)) {
                    // oldInfo is read before the store calls, so a rise from level 5 to 6
                    // broadcasts extra_level 6.
                    if (userInfo.getLevel() > oldInfo.getLevel()){
                        Intent intent = new Intent("com.ralvavio.ulala.upgrade");
                        intent.putExtra("extra_level", userInfo.getLevel());
                        UApp.getContext().sendBroadcast(intent);
                    }
                    AppUtils.setUserInfo(userInfo);
                    AppUtils.saveUserInfo(userInfo);
                    if (userInfo.getSystemMessage() > 0){
                        Intent intent = new Intent("com.ralvavio.ulala.new_system_msg");
                        UApp.getContext().sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception ex){};
    }
}
