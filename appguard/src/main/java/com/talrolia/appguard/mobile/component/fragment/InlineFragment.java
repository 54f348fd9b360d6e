/*
 * Takes one package through three steps, each shown as a check box: a background RestoreTask, then
 * an uninstall and a reinstall handled by other activities. Each success ticks its box, disables
 * the buttons and posts the next runnable a second later. A failure shows an error status whose
 * retry runnable is the same one that began that step. Request codes 0 and 1 return the uninstall
 * and install results. A confirmed install marks the package secured and sets state to FINISHED.
 * Because the fragment is retained, a running task is released in onDetach and rebound in
 * onAttach.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.apps.SignatureVerifier;
import com.talrolia.appguard.mobile.component.task.RestoreTask;
import com.talrolia.appguard.mobile.component.task.ResultListener;
import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.File;

public class InlineFragment extends BaseInlineRestoreFragment implements ResultListener {

    private CheckBox inlineBox;
    private CheckBox uninstallBox;
    private CheckBox installBox;
   
    private Runnable installFailed;
    private Runnable inlineFailed;
    private Runnable inlineDone;
    private Runnable uninstallDone;
    
    /**
     * Cleared in onResult; while non-null it is rebound to each new activity in onAttach and
     * released in onDetach.
     */
    RestoreTask inlineTask;

    public static Fragment newInstance(String packageName) {
        Bundle args = new Bundle();
        // This key must match the one BaseInlineRestoreFragment.onCreate reads.
        args.putString("com.talrolia.appguard.mobile.component.fragment.BaseInlineRestoreFragment.packageName", packageName);
        InlineFragment fragment = new InlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (inlineTask != null) {
            // A retained fragment is attached to each new activity, so the task gets that activity
            // for its dialog and this fragment as its listener again.
            inlineTask.setup(getActivity(), this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Trusted packages are rejected on INIT only.
        if (state == InlineState.INIT && packageInfo.signatures != null
                && SignatureVerifier.isPackageTrusted(packageInfo)) {
            // The signature check needs the signatures that the base class's GET_SIGNATURES lookup
            // filled; a rejected package gets no dialogs and no actions.
            notifyActivity(false);
        } else {
            // Must run before the assignments below, because it creates the runnable stored in
            // retryAction.
            setupDialogs();

            retryAction = inlineFailed;
            // Cancel gets its own InlineStopTask rather than one of the step runnables.
            cancelAction = new InlineStopTask(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.inline_fragment, container, false);
        bindViews(root);
        
        inlineBox = (CheckBox) root.findViewById(R.id.checkbox_inline);
        uninstallBox = (CheckBox) root.findViewById(R.id.checkbox_uninstall);
        installBox = (CheckBox) root.findViewById(R.id.checkbox_install);
        
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove the app apk file.
        if (state == InlineState.INIT || state == InlineState.FINISHED) {
            // In any step other than INIT or FINISHED the file is left in place.
            File file = AppFiles.monitorApkFile(packageName);
            if (file.exists()) file.delete();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity and listener from the task so that a finishing task does not call
        // back into a detached fragment.
        if (inlineTask != null) inlineTask.detach();
    }

    private void setupDialogs() {
        inlineFailed = new InlineStartTask(this);
        inlineDone = new UninstallLaunchTask(this);
        uninstallDone = new InstallLaunchTask(this);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.inline_recovery_title)
               .setMessage(R.string.inline_recovery_message)
               .setPositiveButton(R.string.ok, new ConfirmActionClickListener(this))
               .setNegativeButton(R.string.cancel, new CancelInlineClickListener(this));
        AlertDialog recoveryDialog = builder.create();

        // The dialog is not shown here; it is wrapped in a runnable that becomes the cancel action
        // when the install step fails.
        installFailed = new ShowDialogTask(this, recoveryDialog);
    }

    @Override
    public void onResult(boolean success) {
        // The task is done either way, so onAttach must no longer rebind it.
        inlineTask = null;
        // Status to next step
        if (!success) {
            showStatus(3, R.string.inline_msg_inline_error, inlineFailed);
        } else {
            inlineBox.setChecked(true);
            disableButtons();
            // The one-second delay lets the ticked box be seen before inlineDone runs; the buttons
            // stay disabled until a later showStatus.
            new Handler().postDelayed(inlineDone, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whether the uninstall happened is judged by asking whether the package is still
        // installed, not by resultCode.
        if (requestCode == 0) { // Uninstall
            ApplicationManager appManager = ApplicationManager.getInstance(getActivity());
            if (appManager.isInstalled(packageName)) {
                // Retry reruns inlineDone, the runnable posted to begin this step.
                showStatus(3, R.string.inline_msg_not_uninstalled, inlineDone);
            } else {
                uninstallBox.setChecked(true);
                disableButtons();
                new Handler().postDelayed(uninstallDone, 1000);
            }
        } else if (requestCode == 1) { // Install
            ApplicationManager appManager = ApplicationManager.getInstance(getActivity());
            if (appManager.isInstalled(packageName)) {
                // FINISHED lets onDestroy delete the apk file, and makes a recreated base class
                // load the package info again.
                state = InlineState.FINISHED;
                appManager.setSecured(packageName, true);
                installBox.setChecked(true);
                showStatus(1, R.string.inline_msg_success);
            } else {
                // Retry reruns uninstallDone, and cancel becomes installFailed, which shows the
                // recovery dialog.
                showStatus(3,
                           R.string.inline_msg_not_installed,
                           uninstallDone,
                           installFailed);
            }
        } else if (requestCode == 2) {
            // Request code 2 ends the whole flow as a failure.
            notifyActivity(false);
        }
    }
}
