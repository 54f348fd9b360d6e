package com.talrolia.appguard.monitor.policy.impl.content;

import android.net.Uri;

/**
 * This policy prevents third party applications from accessing the media store provider.
 * */

public class MediaStorePolicy extends ContentPolicy {
    public static final MediaStorePolicy instance = new MediaStorePolicy();

    @Override
    protected boolean isProtectedUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        // Matches the media authority ignoring case; null URIs and hosts are never protected.
        return "media".equalsIgnoreCase(uri.getHost());
    }
}
