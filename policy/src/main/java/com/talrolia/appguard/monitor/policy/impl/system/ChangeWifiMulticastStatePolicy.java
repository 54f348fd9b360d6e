package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from entering Wi-Fi multicast mode.
 * */

public class ChangeWifiMulticastStatePolicy extends Policy {
    public static final String TAG = Logger.getTag(ChangeWifiMulticastStatePolicy.class);
    public static final ChangeWifiMulticastStatePolicy instance = new ChangeWifiMulticastStatePolicy();

    /**
     * This method is a policy enforcement check point for the multicast lock; release is skipped
     * as well, so a denied lock is never under-locked.
     */
    @MapSignatures({
        "Landroid/net/wifi/WifiManager$MulticastLock;->acquire()",
        "Landroid/net/wifi/WifiManager$MulticastLock;->release()"
    })
    public void changeWifiMulticastState_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
