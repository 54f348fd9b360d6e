package com.talrolia.appguard.monitor.policy.impl.location;

import android.location.LocationManager;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy protects the location APIs. The GPS provider counts as fine location, every other
 * provider as coarse; each is allowed unless its key in the config says otherwise.
 * */

public class LocationPolicy extends Policy {
    public static final String TAG = Logger.getTag(LocationPolicy.class);
    public static final LocationPolicy instance = new LocationPolicy();

    /**
     * This method is a policy enforcement check point for the last known location of a provider;
     * a denied call gives null, as for a provider without a fix.
     */
    @MapSignatures({"Landroid/location/LocationManager;->getLastKnownLocation(Ljava/lang/String;)"})
    public void android_location_LocationManager__getLastKnownLocation(LocationManager manager, String provider) throws Exception {
        check(provider);
    }

    /**
     * This method is a policy enforcement check point for location updates from a provider.
     */
    @MapSignatures({
        "Landroid/location/LocationManager;->requestLocationUpdates(Ljava/lang/String;JFLandroid/location/LocationListener;)",
        "Landroid/location/LocationManager;->requestLocationUpdates(Ljava/lang/String;JFLandroid/location/LocationListener;Landroid/os/Looper;)",
        "Landroid/location/LocationManager;->requestSingleUpdate(Ljava/lang/String;Landroid/location/LocationListener;Landroid/os/Looper;)"
    })
    public void android_location_LocationManager__requestLocationUpdates(LocationManager manager, String provider) throws Exception {
        check(provider);
    }

    private void check(String provider) {
        String key = LocationManager.GPS_PROVIDER.equals(provider) ? "fineAllowed" : "coarseAllowed";
        if ((Boolean) config.get(key, Boolean.class, true)) {
            Logger.allow(TAG, provider);
        } else {
            Logger.deny(TAG, provider);
            throw new MonitorException();
        }
    }
}
