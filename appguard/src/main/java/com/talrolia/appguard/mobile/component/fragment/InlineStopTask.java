/*
 * Runnable that calls notifyActivity(false) on the BaseInlineRestoreFragment it was given, so it
 * serves any fragment of that type.
 */
package com.talrolia.appguard.mobile.component.fragment;

/**
 * Notifies the activity listening to the fragment.
 */
class InlineStopTask implements Runnable {
    final BaseInlineRestoreFragment fragment;

    InlineStopTask(BaseInlineRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.notifyActivity(false);
    }
}
