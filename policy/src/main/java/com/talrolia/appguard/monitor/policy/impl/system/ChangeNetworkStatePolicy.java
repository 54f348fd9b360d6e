package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from changing the network connectivity state.
 * */

public class ChangeNetworkStatePolicy extends Policy {
    public static final String TAG = Logger.getTag(ChangeNetworkStatePolicy.class);
    public static final ChangeNetworkStatePolicy instance = new ChangeNetworkStatePolicy();

    /**
     * This method is a policy enforcement check point for void ConnectivityManager calls.
     */
    @MapSignatures({
        "Landroid/net/ConnectivityManager;->setNetworkPreference(I)",
        "Landroid/net/ConnectivityManager;->requestNetwork(Landroid/net/NetworkRequest;Landroid/net/ConnectivityManager$NetworkCallback;)"
    })
    public void changeNetworkState_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
