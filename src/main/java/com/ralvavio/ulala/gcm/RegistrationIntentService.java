package com.ralvavio.ulala.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * IntentService runs onHandleIntent on a worker thread, so the blocking token and subscribe calls
 * are allowed here.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/<name>".
     */
    private static final String[] defaultTopics = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocks on the network the first time, and throws on failure, which skips saving and
            // subscribing.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token: " + token);

            // Upload is asynchronous, so the flag set below only reflects that token fetch and
            // topic subscription did not throw, not that the server stored it.
            saveToken(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Remember that the token has been sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any failure in fetch or subscribe leaves sentTokenToServer false.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on success and failure alike; listeners must read sentTokenToServer to tell which.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the app's server.
     *
     * @param token The new token.
     */
    private void saveToken(String token) {
        DataService.getInstance(RegistrationIntentService.this).saveDeviceToken(token
                ,new ServiceCallback(){
                    @Override
                    public void onFinished(Object object) {
                        // Assumes the callback object is a ResponseError; any other type throws
                        // ClassCastException.
                        handleError((ResponseError)object);
                    }

                    public void handleError(ResponseError error) {
                        super.onFinished(error);
                    }
                });
    }


    /**
     * Subscribe to any GCM topics of interest, as defined by the defaultTopics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : defaultTopics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
