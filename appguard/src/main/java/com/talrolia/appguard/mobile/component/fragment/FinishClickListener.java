package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;

/**
 * Reports the finished action as successful to the activity.
 */
class FinishClickListener implements View.OnClickListener {
    final BaseInlineRestoreFragment fragment;

    FinishClickListener(BaseInlineRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.notifyActivity(true);
    }
}
