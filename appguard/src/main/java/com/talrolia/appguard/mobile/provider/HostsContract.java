package com.talrolia.appguard.mobile.provider;

import android.net.Uri;

/**
 * URI of the hosts table served by {@link AppsProvider}.
 */
public class HostsContract {
	public static final Uri CONTENT_URI = Uri.parse("content://" + AppsProvider.AUTHORITY + "/hosts");
}
