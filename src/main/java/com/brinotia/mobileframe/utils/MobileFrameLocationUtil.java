package com.brinotia.mobileframe.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location of the device.
 */
public class MobileFrameLocationUtil {

    private static MobileFrameLocationUtil instance;

    // Providers asked, in this order
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    private final LocationManager locationManager;

    private MobileFrameLocationUtil(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static MobileFrameLocationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MobileFrameLocationUtil(context);
        }
        return instance;
    }

    /**
     * The most recent last known location of the GPS, network and passive providers.
     * Callers check the location permission first.
     *
     * @return the location, or null when no provider has one
     */
    @SuppressLint("MissingPermission")
    public Location showLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
