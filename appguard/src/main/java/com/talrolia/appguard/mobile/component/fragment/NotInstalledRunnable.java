package com.talrolia.appguard.mobile.component.fragment;

/**
 * Installs the backup of the package being restored, or opens its market page.
 */
class NotInstalledRunnable implements Runnable {
    final RestoreAppFragment fragment;

    NotInstalledRunnable(RestoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.restoreBackup();
    }
}
