package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from clearing the caches of all apps.
 * */

public class ClearAppCachePolicy extends Policy {
    public static final String TAG = Logger.getTag(ClearAppCachePolicy.class);
    public static final ClearAppCachePolicy instance = new ClearAppCachePolicy();

    /**
     * This method is a policy enforcement check point for the PackageManager calls that free storage.
     */
    @MapSignatures({
        "Landroid/content/pm/PackageManager;->freeStorageAndNotify(JLandroid/content/pm/IPackageDataObserver;)",
        "Landroid/content/pm/PackageManager;->freeStorage(JLandroid/content/IntentSender;)"
    })
    public void clearAppCache_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
