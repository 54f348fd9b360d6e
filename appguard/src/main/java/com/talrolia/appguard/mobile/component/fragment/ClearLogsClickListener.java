/*
 * Dialog button listener that deletes, through the activity's content resolver, every log row
 * whose app column equals the log fragment's package name.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.Activity;
import android.content.DialogInterface;

import com.talrolia.appguard.mobile.provider.LogContract;

class ClearLogsClickListener implements DialogInterface.OnClickListener {
    final LogFragment fragment;
    private final Activity activity;

    ClearLogsClickListener(LogFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * packageName is read when the button is pressed, so it follows the fragment's current value,
     * and the ? placeholder binds it as a selection argument.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // delete log messages for the selected application
        activity.getContentResolver().delete(
                    LogContract.CONTENT_URI,
                    "app= ?",
                    new String[]{ fragment.packageName });
    }
}
