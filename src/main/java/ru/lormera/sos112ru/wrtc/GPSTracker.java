/*
 * Reads a position once, synchronously, when constructed. Without fine location permission it
 * stops at once; otherwise it takes the last known fix of the first enabled provider that has one,
 * trying GPS before network. No updates are requested, so the values never change afterwards and a
 * fresh read needs a new instance.
 */
package ru.lormera.sos112ru.wrtc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Fallback position from the location manager: the last fix of the GPS provider, else of the
 * network provider. canGetLocation() is false when both are off or no fix is known; then
 * showSettingsAlert() offers the location settings.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";
    private final Context mContext;
    /**
     * Stays false, with latitude and longitude at 0.0, whenever no fix was taken, so callers must
     * check canGetLocation before using the coordinates.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only checks the permission; it is never requested here.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // An enabled provider with no fix falls through: with GPS on but never fixed and network
        // holding a fix, the network position is used.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    canGetLocation = true;
                    Log.d(TAG, provider + ": " + latitude + ", " + longitude);
                    return;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Needs a context that can show a dialog; the settings button starts the settings screen from
     * that same context.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Геолокация выключена")
                .setMessage("Включите определение местоположения в настройках.")
                .setPositiveButton("Настройки", (dialog, which) ->
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Отмена", (dialog, which) -> dialog.cancel())
                .show();
    }
}
