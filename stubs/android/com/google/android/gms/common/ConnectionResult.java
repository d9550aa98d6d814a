/* Stand-in for Google Play services' ConnectionResult (a device service, not served here): only the
   status code the app compares against. */
package com.google.android.gms.common;

public class ConnectionResult {

    /** Google Play services are present and usable. */
    public static final int SUCCESS = 0;
}
