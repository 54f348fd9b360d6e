package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;

/**
 * Runs the fragment's current cancel action.
 */
class CancelClickListener implements View.OnClickListener {
    final BaseInlineRestoreFragment fragment;

    CancelClickListener(BaseInlineRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelAction.run();
    }
}
