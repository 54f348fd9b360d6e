/*
 * Tells the shared content policy whether a URI points at contact or call-log data, judged only by
 * its host.
 */
package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the contacts provider.
 * */

public class ContactsPolicy extends ContentPolicy {
    public static ContactsPolicy instance = new ContactsPolicy();

    @Override
    protected boolean isProtectedUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        // Matching ignores case, and a URI with no host compares unequal to all three names, so it
        // stays unprotected.
        return "contacts".equalsIgnoreCase(host) || "call_log".equalsIgnoreCase(host) ||
            "com.android.contacts".equalsIgnoreCase(host);
    }
}
