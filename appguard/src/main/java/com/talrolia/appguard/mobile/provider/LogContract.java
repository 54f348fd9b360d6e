package com.talrolia.appguard.mobile.provider;

import android.net.Uri;

/**
 * URI of the log table served by {@link AppsProvider}.
 */
public class LogContract {
	public static final Uri CONTENT_URI = Uri.parse("content://" + AppsProvider.AUTHORITY + "/log");
}
