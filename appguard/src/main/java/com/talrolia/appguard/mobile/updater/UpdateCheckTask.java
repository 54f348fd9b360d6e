/*
 * Fetches update information on a background thread and passes the result, null or not, to the
 * fragment on the main thread.
 */
package com.talrolia.appguard.mobile.updater;

import android.os.AsyncTask;

/**
 * Task for asynchronously fetching the latest information for update.
 *
 */
class UpdateCheckTask extends AsyncTask<Void, Void, UpdateUtils.UpdateInfo> {

    // members
    private final UpdateFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment Callback listener
     */
    public UpdateCheckTask(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    protected UpdateUtils.UpdateInfo checkUpdate(Void... params) {
        return UpdateUtils.fetchUpdateInfo();
    }

    protected void deliverResult(UpdateUtils.UpdateInfo updateInfo) {
        fragment.onUpdateInfo(updateInfo);
    }

    // from AsyncTask

    /**
     * {@inheritDoc}
     */
    @Override
    protected UpdateUtils.UpdateInfo doInBackground(Void... params) {
        // Runs off the main thread, so the network fetch does not block the UI.
        return checkUpdate(params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(UpdateUtils.UpdateInfo updateInfo) {
        // Runs on the main thread, where the fragment may touch its views.
        deliverResult(updateInfo);
    }
}
