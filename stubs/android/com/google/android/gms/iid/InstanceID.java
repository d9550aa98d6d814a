/* Stand-in for Google's InstanceID (a push registration service, not served here): the token is
   made locally from the sender id and the app's package name, so it is stable for one app and
   sender. */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /** Returns "<authorizedEntity>:<package name>"; fails like the service would on a missing sender or scope. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        if (scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_SCOPE");
        }
        return authorizedEntity + ":" + context.getPackageName();
    }
}
