/*
 * Runnable wrapper that shows a prepared AlertDialog when run, for code that takes a Runnable.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable {
    final InlineFragment fragment;
    private final AlertDialog dialog;

    ShowDialogTask(InlineFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
