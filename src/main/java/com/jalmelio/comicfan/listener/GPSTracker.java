package com.jalmelio.comicfan.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known location from the GPS or the network provider when it is created.
 * Without a location permission, an enabled provider or a known location, tracking is off and the
 * caller uses its own default.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";
    private boolean isGPSTrackingEnabled = false;
    private Location location;

    public GPSTracker(Context context) {
        getLocation(context);
    }

    private void getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // The GPS fix is preferred; the network provider is the fallback.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission denied", e);
        }
        isGPSTrackingEnabled = location != null;
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    /**
     * Returns the postal code of the location, or null when it is unknown or the lookup fails.
     */
    public String getPostalCode(Context context) {
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getPostalCode();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Geocoder lookup failed", e);
        }
        return null;
    }
}
