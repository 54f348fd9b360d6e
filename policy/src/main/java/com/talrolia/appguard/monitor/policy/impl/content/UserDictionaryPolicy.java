package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the user dictionary.
 * */

public class UserDictionaryPolicy extends ContentPolicy {
	public static final UserDictionaryPolicy instance = new UserDictionaryPolicy();

	@Override
	protected boolean isProtectedUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		
		return "user_dictionary".equalsIgnoreCase(uri.getHost());
	}
}
