package com.talrolia.appguard.monitor.policy.impl.phone;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy protects the phone's identity and number; a denied call gives null, as on a device
 * without them.
 * */

public class PhoneStatePolicy extends Policy {
    public static final String TAG = Logger.getTag(PhoneStatePolicy.class);
    public static final PhoneStatePolicy instance = new PhoneStatePolicy();

    /**
     * This method is a policy enforcement check point for the TelephonyManager getters.
     */
    @MapSignatures({
        "Landroid/telephony/TelephonyManager;->getDeviceId()",
        "Landroid/telephony/TelephonyManager;->getSubscriberId()",
        "Landroid/telephony/TelephonyManager;->getLine1Number()",
        "Landroid/telephony/TelephonyManager;->getSimSerialNumber()"
    })
    public void phoneState_$catchAll_L() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
