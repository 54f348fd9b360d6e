/*
 * When the progress dialog is cancelled, cancels the owning RestoreTask with interruption allowed,
 * then shows that dialog again with a cancelled message until handleCancel dismisses it.
 */
package com.talrolia.appguard.mobile.component.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrolia.appguard.mobile.R;

class CancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;
    final RestoreTask owner;

    CancelListener(RestoreTask owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
        owner.progress.setMessage(activity.getString(R.string.inline_cancelled));
        owner.progress.show();
    }
}
