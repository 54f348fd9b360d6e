package com.talrolia.appguard.mobile.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.update.TaskHost;
import com.talrolia.appguard.mobile.update.UpdateSession;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Update form fragment responsible for handling user interactions in addition to update checking
 * and update operations.
 *
 */
public class UpdateFragment extends SherlockFragment implements TaskHost {

    // members

    // general UI members
    private TextView titleView;
    private TextView latestVersionView;
    private ProgressBar infoProgressBar;
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView progressLeftView;
    private TextView progressRightView;

    // managers/helpers
    private AsyncTask checkTask;
    /**
     * Non-null only once a newer version was found, and only until onStop or a new check releases
     * it. Listeners in this package read it directly.
     */
    UpdateSession updater;
    private PackageInfo packageInfo;

    // internal state
    UpdateState state;
    /**
     * Null while a check runs, after a failed one or once onStop released the session.
     * ActionClickListener treats null as a request to check again.
     */
    UpdateUtils.UpdateInfo updateInfo;

    // from SherlockFragment

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts in CHECKING so the first updateViews shows the checking layout.
        state = UpdateState.CHECKING;

        try {
            Activity activity = getActivity();
            // The app's own version is needed for every comparison, so failing to find its package
            // is rethrown as an IllegalStateException.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_fragment, container, false);

        // cache common View objects
        titleView = (TextView) view.findViewById(R.id.info_title);
        TextView currentVersionView = (TextView) view.findViewById(R.id.current_version);
        latestVersionView = (TextView) view.findViewById(R.id.latest_version);
        infoProgressBar = (ProgressBar) view.findViewById(R.id.info_progress);
        actionButton = (Button) view.findViewById(R.id.button);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressLeftView = (TextView) view.findViewById(R.id.progress_info_left);
        progressRightView = (TextView) view.findViewById(R.id.progress_info_right);

        // bind initial data and listeners
        currentVersionView.setText(packageInfo.versionName);

        // Tapping the latest-version text starts a fresh check.
        latestVersionView.setOnClickListener(new CheckClickListener(this));

        actionButton.setOnClickListener(new ActionClickListener(this));

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The check starts here, after onCreateView, because checkForUpdate calls updateViews,
        // which needs the cached views.
        super.onActivityCreated(savedInstanceState);

        // check for update
        checkForUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // A check that onStop cancelled starts again.
        if (state == UpdateState.CHECKING && checkTask == null) {
            checkForUpdate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

        // A cancelled AsyncTask skips onPostExecute, so no result reaches the stopped fragment;
        // onStart checks again. The session is released and must be recreated by a later check.
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
        if (updater != null) {
            updater.release();
            updater = null;
            updateInfo = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // The session gets the first chance at activity results; anything it doesn't handle goes
        // to the default handling.
        if (updater == null || !updater.handleActivityResult(request, result, data)) {
            super.onActivityResult(request, result, data);
        }
    }

    /** Update the UI elements based on the current state of the view. */
    final void updateViews() {
        // Each state sets every view it depends on, because the previous state may have left any
        // view visible or hidden.
        if (state == UpdateState.CHECKING) {
            titleView.setText(R.string.update_info_checking);

            // set progress bar toggling
            infoProgressBar.setVisibility(View.VISIBLE);

            latestVersionView.setVisibility(View.INVISIBLE);

            // set buttons
            actionButton.setVisibility(View.INVISIBLE);

            // hide progress bar view
            progressBar.setVisibility(View.INVISIBLE);
            progressLeftView.setVisibility(View.INVISIBLE);
            progressRightView.setVisibility(View.INVISIBLE);
        } else if (state == UpdateState.UP_TO_DATE) {
            titleView.setText(R.string.update_info_uptodate);
            latestVersionView.setText(updateInfo.version);
            latestVersionView.setVisibility(View.VISIBLE);

            // hide progress bar view(s)
            infoProgressBar.setVisibility(View.INVISIBLE);

            // set buttons
            actionButton.setVisibility(View.INVISIBLE);

            // hide progress bar view
            progressBar.setVisibility(View.INVISIBLE);
            progressLeftView.setVisibility(View.INVISIBLE);
            progressRightView.setVisibility(View.INVISIBLE);
        } else if (state == UpdateState.UPDATE_AVAILABLE) {
            titleView.setText(R.string.update_info_update_available);
            latestVersionView.setText(updateInfo.version);
            latestVersionView.setVisibility(View.VISIBLE);

            // hide progress bar view(s)
            infoProgressBar.setVisibility(View.INVISIBLE);

            // set buttons
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.download);

            // show bare progress bar with info text
            progressBar.setVisibility(View.VISIBLE);
            progressLeftView.setVisibility(View.VISIBLE);
            progressLeftView.setText(R.string.update_progress_download_size);
            progressRightView.setVisibility(View.VISIBLE);
            // The size is divided by 1000 and formatted with the default locale. For example,
            // 2,500,000 shows as "2,500 kB".
            progressRightView.setText(
                    DecimalFormat.getInstance().format(updateInfo.size / 1000) + " kB");
        } else if (state == UpdateState.UPDATE_ERROR) {
            latestVersionView.setVisibility(View.VISIBLE);
            latestVersionView.setText(R.string.update_server_error);

            // set buttons
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.retry);

            // hide progress bar view(s)
            infoProgressBar.setVisibility(View.INVISIBLE);

            // hide progress bar view
            progressBar.setVisibility(View.INVISIBLE);
            progressLeftView.setVisibility(View.INVISIBLE);
            progressRightView.setVisibility(View.INVISIBLE);
        } else if (state == UpdateState.UPDATING) {
            latestVersionView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);

            // show progress bar view
            progressBar.setVisibility(View.VISIBLE);
            progressLeftView.setVisibility(View.VISIBLE);
            progressRightView.setVisibility(View.VISIBLE);

            // determine current activity
            switch (updater.getState()) {
                // NONE leaves the texts from the previous layout untouched.
                case NONE: break;
                case VALIDATING:
                    progressLeftView.setText(R.string.update_progress_validating);
                    progressRightView.setVisibility(View.GONE);

                    actionButton.setText(R.string.cancel);
                    break;
                case CANCELLED:
                    progressLeftView.setText(R.string.update_status_cancelled);
                    progressRightView.setVisibility(View.GONE);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);

                    actionButton.setText(R.string.retry);
                    actionButton.setEnabled(true);
                    break;
                case CANCELLING:
                    progressLeftView.setText(R.string.update_status_cancelling);
                    progressRightView.setVisibility(View.GONE);

                    // The button is disabled while cancelling. CANCELLED and ERROR re-enable it.
                    actionButton.setEnabled(false);
                    break;
                case DOWNLOADING:
                    progressLeftView.setText(R.string.update_progress_downloading);
                    progressRightView.setVisibility(View.VISIBLE);

                    actionButton.setText(R.string.cancel);
                    break;
                case ERROR:
                    progressLeftView.setText(R.string.update_status_error);
                    progressRightView.setVisibility(View.GONE);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);

                    actionButton.setText(R.string.retry);
                    actionButton.setEnabled(true);
                    break;
                case REPLACING:
                    progressLeftView.setText(R.string.update_progress_installing);
                    progressRightView.setVisibility(View.GONE);

                    actionButton.setText(R.string.cancel);
                    break;
            }
        }
    }

    // public methods
    /** Checks the latest version of AppGuard in a task and updates the UI. */
    final void checkForUpdate() {
        // The old result is cleared first, so the action button triggers a re-check until a new
        // result arrives.
        updateInfo = null;
        if (updater != null) {
            updater.release();
            updater = null;
        }
        state = UpdateState.CHECKING;
        checkTask = new UpdateCheckTask(this);
        checkTask.execute(new Void[0]);

        updateViews();
    }

    /**
     * Receives the result of the update check; <code>null</code> means the check failed.
     */
    public void onUpdateInfo(UpdateUtils.UpdateInfo updateInfo) {
        // The task has finished; dropping it leaves onStop nothing to cancel.
        checkTask = null;

        this.updateInfo = updateInfo;

        // update activity states
        if (updateInfo != null) {
            // if update not needed, disable buttons
            if (!updateInfo.isNewerThan(packageInfo.versionName)) {
                state = UpdateState.UP_TO_DATE;
            } else {
                state = UpdateState.UPDATE_AVAILABLE;
                updater = UpdateSession.createFromInfo(this, packageInfo, updateInfo);
            }
        } else {
            // A null result means the check failed.
            state = UpdateState.UPDATE_ERROR;
        }

        updateViews();
    }

    // from TaskHost

    /**
     * {@inheritDoc}
     */
    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        if (updater != null) {
            updater.startNextStep();
        }

        updateViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showMessage(int progress, int max, String unit) {
        // A negative progress or max switches to an indeterminate bar on a 0–100 scale.
        if (progress < 0 || max < 0) {
            progressBar.setIndeterminate(true);
            progressBar.setProgress(0);
            progressBar.setMax(100);
        } else {
            if (unit == null) {
                // Without a unit the value shows as a percentage, so 30 of 120 gives "25 %". With
                // a unit it shows raw counts, such as "30/120 kB".
                int percent = (progress * 100) / max;
                progressRightView.setText(percent + " %");
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                progressBar.setIndeterminate(false);
            } else {
                NumberFormat df = DecimalFormat.getInstance();
                progressRightView.setText(df.format(progress) + "/" + df.format(max) + " " + unit);
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                progressBar.setIndeterminate(false);
            }
        }
    }
}
