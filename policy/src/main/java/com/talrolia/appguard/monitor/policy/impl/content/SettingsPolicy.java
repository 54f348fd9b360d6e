package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the settings provider.
 * */

public class SettingsPolicy extends ContentPolicy {
	public static final SettingsPolicy instance = new SettingsPolicy();

	@Override
	protected boolean isProtectedUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		
		// Only the settings authority, in any letter case, is protected.
		return "settings".equalsIgnoreCase(uri.getHost());
	}
}
