package com.talrolia.appguard.mobile.updater;

import android.view.View;

/**
 * Listener for the "Check for update" text view.
 *
 */
class CheckClickListener implements View.OnClickListener {

    // members
    final UpdateFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment Parent fragment
     */
    CheckClickListener(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    // from View.OnClickListener

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Restarts the whole check: the state returns to CHECKING and any earlier result is
        // discarded.
        fragment.checkForUpdate();
    }
}
