/*
 * Base for the app's fragments: TCAgent event tracking, the same one-shot location fix as
 * BaseActivity saved under the same preference keys, and an onDetach that stops location updates
 * and nulls the support Fragment's mChildFragmentManager through reflection.
 */
package com.ralvavio.ulala.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.animation.Animation;

import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.util.List;

public class BaseFragment extends Fragment implements LocationListener {
    // Reflective handle on the child fragment manager, cleared again in onDetach().
    private static final Field childFragmentManagerField;

    static {
        // Looked up once when the class loads; if the field does not exist, the error is logged,
        // the handle stays null and onDetach skips the reset.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("BaseFragment", "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }

    /**
     * Only delegates to super; subclasses may override.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Empty hook for subclasses to reload their content.
     */
    public void refresh() {

    }

    /**
     * Static so it works without an attached fragment; any TCAgent exception is dropped.
     */
    public static void trackEvent(Context context, String id, String lable) {
        try {
            TCAgent.onEvent(context, id, lable);
        } catch (Exception ex) {

        }
    }

    public static void trackEvent(String id, String lable) {
        trackEvent(UApp.getInstance(), id, lable);
    }

    /**
     * Stops location updates if any were started, then nulls the child fragment manager field,
     * logging any reflection failure.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("BaseFragment", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    private LocationManager locationManager;

    /**
     * Without a context nothing happens. Without either permission it asks through the host
     * activity under 10004, not 10005, with no limit on prompts, and returns. Otherwise it
     * registers on every provider, including disabled ones, at 5000 ms and 100 m.
     */
    public void startLocationUpdates() {
        if (getContext() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null)
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            10004);
                return;
            }
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(false);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 5000, 100, this);
        }
    }

    /**
     * Returns if the fragment has no context or both permissions were revoked; otherwise stops
     * updates after the first fix and saves through the application context.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (getContext() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;

            }
        }
        locationManager.removeUpdates(this);
        AppUtils.saveString(UApp.getInstance(), "lastest_latitude", String.valueOf(location.getLatitude()));
        AppUtils.saveString(UApp.getInstance(), "last_longitude", String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
