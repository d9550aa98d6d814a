/* Stand-in for Google Play services' GoogleApiAvailability (a device service, not served here): the
   availability status is read from a setting that tests can change. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class GoogleApiAvailability {

    /**
     * Setting: the status every availability check returns. 0 (ConnectionResult.SUCCESS) means
     * available. 1 (services missing), 2 (update required) and 3 (services disabled) are errors the
     * user can resolve; any other non-zero code is not resolvable.
     */
    public static volatile int availabilityCode = ConnectionResult.SUCCESS;

    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availabilityCode;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == SERVICE_MISSING
                || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED;
    }

    /**
     * A dialog explaining the error whose button opens the Play services store page for result
     * (requestCode). Returns null when the error is not one the user can resolve.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms"));
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            Log.w("GoogleApiAvailability", "No store app to resolve the error", e);
                        }
                    }
                })
                .create();
    }
}
