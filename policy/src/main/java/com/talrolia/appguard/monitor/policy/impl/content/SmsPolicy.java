package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the SMS providers.
 * */

public class SmsPolicy extends ContentPolicy {
	public static final SmsPolicy instance = new SmsPolicy();

	@Override
	protected boolean isProtectedUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		
		String host = uri.getHost();
		// The SMS, MMS and combined mms-sms authorities are all protected under this one policy.
		return "sms".equalsIgnoreCase(host) || "mms".equalsIgnoreCase(host) ||
            "mms-sms".equalsIgnoreCase(host);
	}
}
