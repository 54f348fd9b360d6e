package com.talrolia.appguard.monitor.policy.impl.phone;

import android.content.Context;
import android.content.Intent;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * This policy prevents apps from placing phone calls.
 * */

public class CallPhonePolicy extends Policy {
    public static final String TAG = Logger.getTag(CallPhonePolicy.class);
    public static final CallPhonePolicy instance = new CallPhonePolicy();

    /**
     * This method is a policy enforcement check point for started activities; only intents that
     * place a call are checked.
     */
    @MapSignatures({
        "Landroid/app/Activity;->startActivity(Landroid/content/Intent;)",
        "Landroid/content/Context;->startActivity(Landroid/content/Intent;)",
        "Landroid/content/ContextWrapper;->startActivity(Landroid/content/Intent;)"
    })
    public void android_content_Context__startActivity(Context context, Intent intent) throws Exception {
        if (intent == null || !Intent.ACTION_CALL.equals(intent.getAction())) {
            return;
        }
        if (enabled) {
            Logger.deny(TAG, String.valueOf(intent.getData()));
            throw new MonitorException();
        } else {
            Logger.allow(TAG, String.valueOf(intent.getData()));
        }
    }
}
