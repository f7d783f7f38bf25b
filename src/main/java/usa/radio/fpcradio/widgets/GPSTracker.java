/*
 * Takes a device location once, when the tracker is built. The constructor finds the
 * LocationManager, checks that a provider is on and that a location permission is granted, then
 * starts updates and reads the last known location, trying network first and GPS second. The
 * coordinates sit in two fields that callers read through getters. canGetLocation turns true only
 * after the provider and permission checks pass. The first update overwrites the coordinates and
 * stops further updates, and stopUsingGPS also stops them. showSettingsAlert lets the user open
 * the location settings.
 */
package usa.radio.fpcradio.widgets;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import usa.radio.fpcradio.AppService;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Updates come at most every 60000 ms (one minute) and only after a move of 10 metres or more.
     */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    /**
     * Both stay 0.0 until a last known location or an update arrives. canGetLocation being true
     * does not guarantee a fix has come in.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        // All the work runs here, so each new tracker starts a fresh request.
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, canGetLocation stays false. That is the case where a caller can
        // offer showSettingsAlert.
        if (!isGPSEnabled && !isNetworkEnabled) {
            return;
        }

        // Either the fine or the coarse permission is enough. Without both, the user is asked only
        // when the context is an Activity (request code 0). This call still returns with no
        // location, so a new tracker is needed after the grant.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (mContext instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
            return;
        }
        canGetLocation = true;

        try {
            Location location = null;
            // The network provider is tried first. GPS updates are requested only when the network
            // has no last known location, or when the network provider is off.
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled && location == null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The last known location can be null if the provider has no earlier fix. The
            // coordinates then wait for onLocationChanged.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    //---the screen that made the tracker is gone: no more updates for it---
    public void stopUsingGPS() {
        // locationManager is null when the location service was unavailable, and then no updates
        // were ever requested.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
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

    //---GPS is off: offer the device's location settings---
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(AppService.nogps);
        builder.setMessage(AppService.gpsdisabled);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        //---one fix is enough: it stays as the provider's last known location---
        locationManager.removeUpdates(this);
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

    /**
     * Binding is not supported; the tracker is made with new and used as a plain object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
