/*
 * Runnable that sets the inline fragment to INSTALLING, disables its buttons, and starts the
 * installer for the monitor APK file AppFiles gives for the package.
 */
package com.talrolia.appguard.mobile.component.fragment;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.storage.AppFiles;

/**
 * Launches an activity for starting the monitor application installation.
 */
class InstallLaunchTask implements Runnable {
    final InlineFragment fragment;

    InstallLaunchTask(InlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // State is set before the launch, so it already reads INSTALLING when the result with
        // request code 1 comes back.
        fragment.state = InlineState.INSTALLING;
        fragment.disableButtons();

        // launch the intent
        fragment.startActivityForResult(AppInliner.installIntent(AppFiles.monitorApkFile(fragment.packageName)), 1);
    }
}
