/*
 * Decides the three SmsManager send calls through one check point: while enabled it logs a denial
 * under TAG and throws a MonitorException carrying no value, so the void call is skipped;
 * otherwise it logs the call as allowed and lets it run.
 */
package com.talrolia.appguard.monitor.policy.impl.phone;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from sending SMS messages.
 * */

public class SendSmsPolicy extends Policy {
    /**
     * Computed once from the class; both the deny and the allow entries use it.
     */
    public static final String TAG = Logger.getTag(SendSmsPolicy.class);
    public static final SendSmsPolicy instance = new SendSmsPolicy();

    /**
     * This method is a policy enforcement check point for the calls that send a message.
     */
    @MapSignatures({
        "Landroid/telephony/SmsManager;->sendTextMessage(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Landroid/app/PendingIntent;Landroid/app/PendingIntent;)",
        "Landroid/telephony/SmsManager;->sendMultipartTextMessage(Ljava/lang/String;Ljava/lang/String;Ljava/util/ArrayList;Ljava/util/ArrayList;Ljava/util/ArrayList;)",
        "Landroid/telephony/SmsManager;->sendDataMessage(Ljava/lang/String;Ljava/lang/String;S[BLandroid/app/PendingIntent;Landroid/app/PendingIntent;)"
    })
    public void sendSms_$catchAll_V() throws Exception {
        if (enabled) {
            Logger.deny(TAG);
            throw new MonitorException();
        } else {
            Logger.allow(TAG);
        }
    }
}
