package com.talrolia.appguard.mobile.activity.main;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.install.AppInstaller;
import com.talrolia.appguard.mobile.component.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The restore apps activity
 *
 */
public class RestoreAppsActivity extends ListActivity {

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restore_apps_activity);

        // Starts one before the first item so that the first processNext call moves to index 0.
        this.currentIndex = -1;

        // load package names from the intent, or load them in background if none were given
        // store into an array of application info
        final String[] packageNames = getIntent()
                .getStringArrayExtra("com.talrolia.appguard.mobile.activity.main.RestoreAppsActivity.packageNames");

        this.appInfos = new ArrayList<ApplicationInfo>();
        // Without package names in the intent the list starts empty and is filled by a background
        // task.
        if (packageNames == null) {
            loadPackageNames();
        } else {
            final PackageManager packageManager = getPackageManager();
            for (final String packageName : packageNames) {
                try {
                    // A package that is no longer installed is skipped, so the list can be shorter
                    // than the names given, and every index below refers to this list, not to the
                    // names.
                    this.appInfos.add(packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_SIGNATURES));
                } catch (final PackageManager.NameNotFoundException e) {
                    // ignore
                }
            }
        }

        this.adapter = new AppAdapter(this, this.appInfos, R.layout.app_item_restore) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                showItemState(itemView, position);
                return itemView;
            }
        };
        setListAdapter(this.adapter);

        this.okButton = (Button) findViewById(R.id.ok_button);
        this.okButton.setOnClickListener(new OkButtonListener(this));

        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(new CancelButtonListener(this));

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {


        // Request codes 0 and 1 must match the uninstall and install codes passed to AppInstaller
        // in processNext.
        switch (requestCode) {
            // uninstall request
            case 0:

                // The outcome is read from the installer, not from resultCode.
                if (this.installer.isUninstalled()) {
                    // uninstalled successfully, proceed installing
                    updateItemState(this.currentIndex, RestoreState.PROCESSING, R.string.restore_step_install);
                    // Install only follows a successful uninstall of the same package.
                    this.installer.startInstall();
                } else {
                    // something wrong happened while uninstalling
                    // show message for it and allow user to proceed
                    updateItemState(this.currentIndex, RestoreState.ERROR,
                            R.string.restore_msg_not_uninstalled);
                    // On failure processing stops here; the next app is not started until the user
                    // presses the button.
                    this.okButton.setText(R.string.Proceed);
                }
                break;

            // install request
            case 1:

                if (this.installer.isInstalled()) {

                    // installed APK successfully
                    this.installer.onInstalled();
                    updateItemState(this.currentIndex, RestoreState.SUCCESS, R.string.restore_msg_success);

                } else {

                    // something wrong happened while installing
                    // show message for it and allow user to proceed
                    updateItemState(this.currentIndex, RestoreState.ERROR,
                            R.string.restore_msg_not_installed);
                    this.okButton.setText(R.string.Proceed);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Update state of one item in the list
     */
    private void updateItemState(final int index, final RestoreState restoreState,
                                 final int message) {
        this.itemStates.put(index, restoreState);
        this.itemMessages.put(index, message);

        // The index is an adapter position. A row off screen has no child view; the adapter shows
        // its state when it scrolls in.
        final View itemView = getListView().getChildAt(index - getListView().getFirstVisiblePosition());
        if (itemView != null) {
            showItemState(itemView, index);
        }
    }

    /**
     * Show the state of one item on its row, unless the item has none yet
     */
    private void showItemState(final View itemView, final int index) {
        final RestoreState restoreState = this.itemStates.get(index);
        if (restoreState == null) {
            return;
        }
        final TextView stateText = (TextView) itemView.findViewById(R.id.app_subtitle);
        final View progressBar = itemView.findViewById(R.id.stateProgress);
        final ImageView stateImage = (ImageView) itemView.findViewById(R.id.stateIcon);

        stateText.setText(this.itemMessages.get(index));
        switch (restoreState) {
            case SUCCESS:
            case ERROR:
                progressBar.setVisibility(View.GONE);
                stateImage.setVisibility(View.VISIBLE);
                // Only SUCCESS gets the ok icon; ERROR gets the error icon.
                stateImage
                        .setImageResource(restoreState.equals(RestoreState.SUCCESS) ? R.drawable.icon_ok
                                : R.drawable.icon_error);
                break;

            case PROCESSING:
                progressBar.setVisibility(View.VISIBLE);
                stateImage.setVisibility(View.GONE);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Process next app
     */
    final void processNext() {
        // Incremented before the bounds check, so after the last app the index stays at the list
        // size.
        this.currentIndex++;
        if (this.currentIndex < this.appInfos.size()) {
            final ApplicationInfo info = (ApplicationInfo) this.appInfos.get(this.currentIndex);
            // Request code 0 is used for uninstall and 1 for install, as handled in
            // onActivityResult.
            this.installer = new AppInstaller(RestoreAppsActivity.this, info.packageName, 0, 1);
            updateItemState(this.currentIndex, RestoreState.PROCESSING,
                    R.string.restore_step_uninstall);
            // Each app is uninstalled first; the install step continues from onActivityResult.
            this.installer.startUninstall();

        } else {
            // All apps are done: cancel is hidden and the OK button now finishes the activity.
            this.cancelButton.setVisibility(View.GONE);
            this.okButton.setText(R.string.ok);
            this.okButton.setOnClickListener(new FinishClickListener(this));
        }
    }

    /**
     * Load the list of apps to restore in background
     */
    protected void loadPackageNames() {
        new LoadPackagesTask(this).execute();
    }

    /** The adapter to display the apps */
    AppAdapter adapter;

    /** The Ok and Cancel buttons */
    private Button okButton;
    private Button cancelButton;

    /** List of processing apps */
    List appInfos;

    /** The app installer */
    private AppInstaller installer;

    /** Index of currently processing app */
    private int currentIndex;

    /** State and message of each app processed so far, by index */
    private final SparseArray<RestoreState> itemStates = new SparseArray<RestoreState>();
    private final SparseIntArray itemMessages = new SparseIntArray();
}
