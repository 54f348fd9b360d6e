package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from keeping the device awake.
 * */

public class WakeLockPolicy extends Policy {
    public static final String TAG = Logger.getTag(WakeLockPolicy.class);
    public static final WakeLockPolicy instance = new WakeLockPolicy();

    /**
     * This method is a policy enforcement check point for wake locks; release is skipped as well,
     * so a denied lock is never under-locked.
     */
    @MapSignatures({
        "Landroid/os/PowerManager$WakeLock;->acquire()",
        "Landroid/os/PowerManager$WakeLock;->acquire(J)",
        "Landroid/os/PowerManager$WakeLock;->release()"
    })
    public void wakeLock_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
