/*
 * Dialog button listener that disables the inline fragment's buttons and then starts the installer
 * for the package's stored APK file.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.storage.AppFiles;

/**
 * Launches an activity for installing the application's stored APK.
 */
class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    final InlineFragment fragment;

    ConfirmActionClickListener(InlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Buttons are disabled before the launch. Request code 2 keeps this result apart from the
        // uninstall launch, which uses 0, and the monitor install launch, which uses 1.
        fragment.disableButtons();

        // launch the intent
        fragment.startActivityForResult(AppInliner.installIntent(AppFiles.apkFile(fragment.packageName)), 2);
    }
}
