/*
 * Handles the action button by either starting or retrying the update session, or cancelling its
 * running step. The choice depends on the session's ValidationState.
 */
package com.talrolia.appguard.mobile.updater;

import android.view.View;

import com.talrolia.appguard.mobile.update.ValidationState;

/**
 * Listener for action button presses.
 *
 */
class ActionClickListener implements View.OnClickListener {

    // members
    final UpdateFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment Parent fragment
     */
    ActionClickListener(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    // from OnClickListener

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (fragment.updateInfo == null) {
            // try to check for the update one more time
            fragment.checkForUpdate();
        } else {
            // Set before either branch, so updateViews draws the session's progress rather than
            // the check result.
            fragment.state = UpdateState.UPDATING;

            ValidationState state = fragment.updater.getState();
            // These states mean no step is running, so the session is reset with finish and the
            // next step starts; in any other state a press cancels, and while CANCELLING a press
            // does nothing.
            if (state == ValidationState.NONE || state == ValidationState.CANCELLED ||
                    state == ValidationState.ERROR) {
                fragment.updater.finish();
                fragment.updater.startNextStep();
                fragment.updateViews();
            } else {
                if (state != ValidationState.CANCELLING) {
                    fragment.updater.cancel();
                    fragment.updateViews();
                }
            }
        }
    }
}
