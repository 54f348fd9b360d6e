package com.talrolia.appguard.monitor.policy.impl.location;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from setting up mock location providers.
 * */

public class MockLocationPolicy extends Policy {
    public static final String TAG = Logger.getTag(MockLocationPolicy.class);
    public static final MockLocationPolicy instance = new MockLocationPolicy();

    /**
     * This method is a policy enforcement check point for the test provider calls.
     */
    @MapSignatures({
        "Landroid/location/LocationManager;->addTestProvider(Ljava/lang/String;ZZZZZZZII)",
        "Landroid/location/LocationManager;->setTestProviderLocation(Ljava/lang/String;Landroid/location/Location;)"
    })
    public void mockLocation_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
