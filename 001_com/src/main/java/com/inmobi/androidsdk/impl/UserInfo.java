package com.inmobi.androidsdk.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * What the ad and click requests tell about the user: the site id and, once a location fix has come, the location
 */
public class UserInfo implements LocationListener {
    private final LocationManager locationManager;
    private final String siteId;
    /**
     * Volatile because onLocationChanged runs on the main looper while requests read these on
     * other threads.
     */
    private volatile boolean validGeoInfo;
    private volatile double latitude;
    private volatile double longitude;

    /**
     * Create the user info
     *
     * @param context the context whose location service gives the location
     * @param site the site id of the app
     */
    UserInfo(final Context context, final String site) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.siteId = site;
    }

    /**
     * Ask for location updates, delivered on the main looper, since a caller may run on a thread that has none
     */
    void switchOnLocUpdate() {
        // 0 ms and 0 m ask for every update; only the first is kept, since onLocationChanged
        // removes this listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    /**
     * Stop the location updates
     */
    void switchOffLocUpdate() {
        locationManager.removeUpdates(this);
    }

    /**
     * Keep the first fix and stop the location updates
     *
     * @param location the location reported by the device
     */
    @Override
    public void onLocationChanged(final Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Written after the coordinates, so a reader that sees true through this volatile flag
        // also sees them.
        validGeoInfo = true;
        switchOffLocUpdate();
    }

    public String getSiteId() {
        return siteId;
    }

    public boolean isValidGeoInfo() {
        return validGeoInfo;
    }

    /**
     * Clearing the flag makes requests leave out latlong; the old coordinates stay but are not
     * sent.
     */
    void setValidGeoInfo(final boolean valid) {
        this.validGeoInfo = valid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
