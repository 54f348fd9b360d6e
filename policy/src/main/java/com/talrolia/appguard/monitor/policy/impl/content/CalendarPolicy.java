package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the calendar provider.
 * */

public class CalendarPolicy extends ContentPolicy {
    public static final CalendarPolicy instance = new CalendarPolicy();

    @Override
    protected boolean isProtectedUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        // Covers both the "calendar" and "com.android.calendar" authorities; a URI without a host
        // matches neither.
        return "calendar".equalsIgnoreCase(host) || "com.android.calendar".equalsIgnoreCase(host);
    }
}
