/*
 * Runs AppInliner.inlinePackage for one package name in the background, behind a cancellable
 * spinner dialog, and reports a Boolean to a ResultListener on the main thread. setup may be
 * called again with a new activity and listener; it builds a fresh dialog and shows it at once if
 * the task is already running. detach dismisses the dialog and drops the listener, so a result
 * that arrives while detached is not delivered.
 */
package com.talrolia.appguard.mobile.component.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talrolia.appguard.CancellableTask;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.AppInliner;

public class RestoreTask extends BaseActivityTask implements CancellableTask {

    private ResultListener callback;
    protected ProgressDialog progress;

    public RestoreTask(Activity activity, ResultListener callback) {
        super(activity);
        setup(activity, callback);
    }

    public void setup(Activity activity, ResultListener callback) {
        attach(activity);

        this.callback = callback;

        progress = new ProgressDialog(activity);
        progress.setTitle(R.string.inline_dialog_title);
        progress.setMessage(activity.getString(R.string.inline_dialog_message));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new CancelListener(this, activity));

        // onPreExecute will not run again for a task already underway, so a rebound dialog must be
        // shown here.
        if (getStatus() == AsyncTask.Status.RUNNING) {
            progress.show();
        }
    }

    @Override
    public void detach() {
        super.detach();
        // The dialog belongs to the departing activity, so it is dismissed before that activity
        // goes.
        progress.dismiss();
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    protected Boolean inlinePackage(String... args) {
        String packageName = args[0];
        return AppInliner.inlinePackage(activity, packageName, this);
    }

    protected void finish(Boolean success) {
        progress.dismiss();
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * The result is ignored, and a cancelled run is always reported as false.
     */
    protected void handleCancel(Boolean result) {
        progress.dismiss();
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Only the first argument is used, as the package name.
        return inlinePackage((String) args[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        finish((Boolean) result);
    }

    @Override
    protected void onCancelled(Object result) {
        handleCancel((Boolean) result);
    }
}
