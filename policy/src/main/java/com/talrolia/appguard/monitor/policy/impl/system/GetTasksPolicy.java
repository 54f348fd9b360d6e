package com.talrolia.appguard.monitor.policy.impl.system;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

import java.util.ArrayList;

/**
 * This policy prevents apps from reading the running and recent tasks; a denied call gives an
 * empty list.
 * */

public class GetTasksPolicy extends Policy {
    public static final String TAG = Logger.getTag(GetTasksPolicy.class);
    public static final GetTasksPolicy instance = new GetTasksPolicy();

    /**
     * This method is a policy enforcement check point for the ActivityManager task lists.
     */
    @MapSignatures({
        "Landroid/app/ActivityManager;->getRunningTasks(I)",
        "Landroid/app/ActivityManager;->getRecentTasks(II)"
    })
    public void getTasks_$catchAll_L() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException(new ArrayList());
        } else {
            Logger.allow(TAG);
        }
    }
}
