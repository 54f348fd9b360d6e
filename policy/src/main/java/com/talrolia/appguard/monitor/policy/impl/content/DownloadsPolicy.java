package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the downloads provider.
 * */

public class DownloadsPolicy extends ContentPolicy {
	public static final DownloadsPolicy instance = new DownloadsPolicy();

	@Override
	protected boolean isProtectedUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		
		// A null URI or host is unprotected; otherwise only the downloads authority matches, in
		// any case.
		return "downloads".equalsIgnoreCase(uri.getHost());
	}
}
