/*
 * Dialog button listener that cancels the dialog it is attached to.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final LogFragment fragment;

    DialogCancelClickListener(LogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel, unlike dismiss, also runs the dialog's OnCancelListener, if one is set, as it
        // closes.
        dialogInterface.cancel();
    }
}
