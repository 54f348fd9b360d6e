/*
 * Dialog button listener that closes its dialog and then runs the restore fragment's
 * notUninstalledAction.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
    final RestoreAppFragment fragment;

    RestoreConfirmClickListener(RestoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismiss happens first, so the dialog is gone before the action runs.
        dialogInterface.dismiss();
        fragment.notUninstalledAction.run();
    }
}
