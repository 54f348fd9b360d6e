package com.talrolia.appguard.mobile.component.fragment;

import android.app.AlertDialog;

/**
 * Starts the restore at once when a backup exists; otherwise first asks through the dialog.
 */
class ShowDialogRunnable implements Runnable {
    final RestoreAppFragment fragment;
    private final AlertDialog dialog;

    ShowDialogRunnable(RestoreAppFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (fragment.hasBackup()) {
            fragment.notUninstalledAction.run();
        } else {
            dialog.show();
        }
    }
}
