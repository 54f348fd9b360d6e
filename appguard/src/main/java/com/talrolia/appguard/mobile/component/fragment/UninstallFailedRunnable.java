package com.talrolia.appguard.mobile.component.fragment;

/**
 * Asks for the uninstallation of the package being restored.
 */
class UninstallFailedRunnable implements Runnable {
    final RestoreAppFragment fragment;

    UninstallFailedRunnable(RestoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.requestUninstall();
    }
}
