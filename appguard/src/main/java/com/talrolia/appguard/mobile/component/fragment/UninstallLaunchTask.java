package com.talrolia.appguard.mobile.component.fragment;

import com.talrolia.appguard.mobile.apps.AppInliner;

/**
 * Launches an activity for starting the monitored application uninstallation.
 */
class UninstallLaunchTask implements Runnable {
    final InlineFragment fragment;

    UninstallLaunchTask(InlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // State is set first; request code 0 marks the uninstall result when it returns to the
        // fragment.
        fragment.state = InlineState.UNINSTALLING;
        fragment.disableButtons();

        // launch the intent
        fragment.startActivityForResult(AppInliner.uninstallIntent(fragment.packageName), 0);
    }
}
