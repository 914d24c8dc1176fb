package com.example.demoqrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.example.utils.DLog;

/**
 * Reads the last known position from the GPS provider, else the network provider, for the stamp
 * posts (MainActivity.getLocation).
 */
public class GpsTracker {
    /**
     * Needs an Activity context: the alert needs a window, and startActivity from any other
     * context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context mContext;
    private final LocationManager locationManager;

    public GpsTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    public boolean canGetLocation() {
        // An enabled provider does not promise a position; the getters can still return 0.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each getter looks up on its own, so latitude and longitude can come from different readings
     * if a new one arrives between the calls.
     */
    public double getLatitude() {
        Location location = getLocation();
        // No position gives 0, which is also a real coordinate.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * The GPS fix first, then the network one; null when there is none or the permission is
     * missing.
     */
    private Location getLocation() {
        try {
            // Only the last known position is read and no updates are requested, so it can be
            // stale, or null on a device that has none yet.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            DLog.e("GpsTracker", "no location permission: " + e.getMessage());
            return null;
        }
    }

    /**
     * Location is off: offers the system location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
