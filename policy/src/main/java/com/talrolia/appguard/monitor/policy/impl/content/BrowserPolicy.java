package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the browser provider.
 * */

public class BrowserPolicy extends ContentPolicy {
    public static final BrowserPolicy instance = new BrowserPolicy();

    @Override
    protected boolean isProtectedUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        // Matched on the authority only, ignoring case; scheme and path are not examined.
        return "browser".equalsIgnoreCase(uri.getHost());
    }
}
