package galnenix.com.smk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import galnenix.com.smk.shared.Config;

/**
 * Reads the device location from the GPS provider, or else the network provider. Without the
 * location permission or a fix, getLocation returns null instead of throwing.
 */
public class GPSTracker implements LocationListener {

    private static final long MIN_TIME_BW_UPDATES = 60000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context appContext, Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is switched on. It does not check the permission.
     */
    public boolean canGetLocation() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts updates on the enabled providers and returns the last known location, GPS first.
     * Returns the last update received when no provider has one, or null.
     */
    public Location getLocation() {
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            if (!isEnabled(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    location = lastKnown;
                    break;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    public void stopUpdatingLocation() {
        locationManager.removeUpdates(this);
    }

    /**
     * Asks the user to switch location on, and opens the location settings on "Settings".
     */
    public void showLocationSettingsAlert() {
        new AlertDialog.Builder(activity)
        .setTitle(Config.TEXT_TITLE_WARNING)
        .setMessage(Config.TEXT_GPS_NOT_AVAILABLE + "\nPlease turn on location in Settings.")
        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        })
        .setNegativeButton(Config.TEXT_BUTTON_CANCEL, null)
        .show();
    }

    private boolean isEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
