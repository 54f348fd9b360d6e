/*
 * Dialog button listener that, whatever button index it receives, reports false to the host
 * activity through the inline fragment's notifyActivity.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

/**
 * Notifies the activity listening to the fragment.
 */
class CancelInlineClickListener implements DialogInterface.OnClickListener {
    final InlineFragment fragment;

    CancelInlineClickListener(InlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.notifyActivity(false);
    }
}
