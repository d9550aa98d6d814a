/* Stand-in for GCM's GcmListenerService (a push service, not served here): a Service that hands a
   delivered message to onMessageReceived. A message is delivered by starting the service with an
   intent of action "com.google.android.c2dm.intent.RECEIVE" whose extras are the message data plus
   the sender in "from". The message is handled synchronously in onStartCommand, then the service
   stops itself. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Bundle data = extras == null ? new Bundle() : new Bundle(extras);
                String from = data.getString(EXTRA_FROM);
                data.remove(EXTRA_FROM);
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called for each delivered message; the data holds the message's key/value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
