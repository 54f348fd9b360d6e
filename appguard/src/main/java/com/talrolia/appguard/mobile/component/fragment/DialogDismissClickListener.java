/*
 * Dialog button listener that closes its dialog with dismiss.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final RestoreAppFragment fragment;

    DialogDismissClickListener(RestoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // dismiss closes the dialog without calling any OnCancelListener, unlike the cancel used
        // by DialogCancelClickListener.
        dialogInterface.dismiss();
    }
}
