package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from changing the Wi-Fi state; a denied call reports failure.
 * */

public class ChangeWifiStatePolicy extends Policy {
    public static final String TAG = Logger.getTag(ChangeWifiStatePolicy.class);
    public static final ChangeWifiStatePolicy instance = new ChangeWifiStatePolicy();

    /**
     * This method is a policy enforcement check point for WifiManager calls returning a boolean.
     */
    @MapSignatures({
        "Landroid/net/wifi/WifiManager;->setWifiEnabled(Z)",
        "Landroid/net/wifi/WifiManager;->disconnect()",
        "Landroid/net/wifi/WifiManager;->reconnect()",
        "Landroid/net/wifi/WifiManager;->startScan()"
    })
    public void changeWifiState_$catchAll_Z() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException(false);
        } else {
            Logger.allow(TAG);
        }
    }
}
