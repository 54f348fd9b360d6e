package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;

/**
 * Runs the fragment's current retry action.
 */
class OkClickListener implements View.OnClickListener {
    final BaseInlineRestoreFragment fragment;

    OkClickListener(BaseInlineRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.retryAction.run();
    }
}
