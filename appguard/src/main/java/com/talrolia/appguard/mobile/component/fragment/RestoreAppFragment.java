/*
 * Walks the user through restoring a package: uninstall the current copy, then install the stored
 * APK or, without one, open the market listing. Each step is a startActivityForResult call.
 * onActivityResult then checks whether the package is installed, ticks the matching checkbox, and
 * either moves on or shows a retry status. A successful install unmarks the package as secured and
 * deletes its stored APK and XML.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.apps.SignatureVerifier;
import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.File;

public class RestoreAppFragment extends BaseInlineRestoreFragment {

	private CheckBox uninstallCheckBox;
	private CheckBox installCheckBox;
	
	/**
	 * Retry actions passed to showStatus when uninstall or install is not confirmed; both stay
	 * null until initRunnables runs in the accepting branch of onCreate.
	 */
	Runnable notUninstalledAction;
	private Runnable notInstalledAction;

	public static Fragment newInstance(final String packageName) {
		final Bundle args = new Bundle();
		args.putString("com.talrolia.appguard.mobile.component.fragment.BaseInlineRestoreFragment.packageName", packageName);

		RestoreAppFragment raf = new RestoreAppFragment();
		raf.setArguments(args);

		return raf;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start (INIT) for a signed package that SignatureVerifier rejects is refused at
		// once through notifyActivity(false); a package with null signatures, or any later state,
		// goes on to set up the restore flow.
		if ((InlineState.INIT == state) && (packageInfo.signatures != null && !SignatureVerifier.isPackageTrusted(packageInfo))) {
			Log.w("AppGuard", "Not a secured application: " + packageName);
			notifyActivity(false);
		}
		else {
			initRunnables();

			final DialogInterface.OnClickListener confirmButtonAction = new RestoreConfirmClickListener(this);
			final DialogInterface.OnClickListener cancelButtonAction = new DialogDismissClickListener(this);

			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.restore_nonexisting_backup_title).
					setMessage(R.string.restore_nonexisting_backup_message).
					setPositiveButton(R.string.ok, confirmButtonAction).
					setNegativeButton(R.string.cancel, cancelButtonAction).
					create();

			// Retrying shows the confirmation dialog again, while cancelling runs an
			// InlineStopTask.
			this.retryAction = new ShowDialogRunnable(this, dialog);
			this.cancelAction = new InlineStopTask(this);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.restore_app_fragment, container, false);
		bindViews(view);
		this.uninstallCheckBox = (CheckBox) view.findViewById(R.id.checkbox_uninstall);
        this.installCheckBox = (CheckBox) view.findViewById(R.id.checkbox_install);
        return view;
	}
	
	private void initRunnables() {
		this.notUninstalledAction = new UninstallFailedRunnable(this);
		this.notInstalledAction = new NotInstalledRunnable(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// returned from the uninstall dialog
		case 0: {
			final ApplicationManager am = ApplicationManager.getInstance(getActivity());
			if (!am.isInstalled(packageName)) {
				uninstallCheckBox.setChecked(true);
				disableButtons();
				// Buttons are disabled first, and the install step runs through notInstalledAction
				// one second later.
				new Handler().postDelayed(notInstalledAction, 1000);
			}
			else {
				showStatus(3, R.string.restore_msg_not_uninstalled, notUninstalledAction);
			}
			break;
		}
		// returned from the install or market screen
		case 1: {
			final ApplicationManager am = ApplicationManager.getInstance(getActivity());
			if (am.isInstalled(packageName)) {
				// On success the state becomes FINISHED, the package is no longer marked secured,
				// and both stored backup files are deleted.
				this.state = InlineState.FINISHED;
				am.setSecured(packageName, false);
				deleteBackup();
				installCheckBox.setChecked(true);
				showStatus(1, R.string.restore_msg_success);
			}
			else {
				showStatus(3, R.string.restore_msg_not_installed, notInstalledAction);
			}
			break;
		}
		}
	}
	
	public void requestUninstall() {
		final Uri packageUri = Uri.fromParts("package", this.packageName, null);
		final Intent uninstall = new Intent(Intent.ACTION_DELETE, packageUri);
		startActivityForResult(uninstall, 0);
	}
	
	public void restoreBackup() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = preferences.edit();
		// The package name is stored under last_restore in the default shared preferences before
		// leaving the app.
		editor.putString("last_restore", this.packageName);
		editor.apply();

		final File modifiedPackage = AppFiles.apkFile(packageName);
		// Without a stored APK the user is sent to the market listing instead, under the same
		// request code.
		if (modifiedPackage.exists()) {
			final Intent restore = AppInliner.installIntent(modifiedPackage);
			startActivityForResult(restore, 1);
		}
		else {
			final Intent marketIntent = AppInliner.marketIntent(packageName);
			startActivityForResult(marketIntent, 1);
		}
	}

	public boolean deleteBackup() {
		final File apk = AppFiles.apkFile(packageName);
		final File xml = AppFiles.xmlFile(packageName);

		apk.delete();
		xml.delete();

		// Success means neither file exists afterwards, so a file that was already absent counts
		// as deleted.
		return !apk.exists() && !xml.exists();
	}

	/**
	 * Only the APK is checked; a leftover XML file alone does not count as a backup.
	 */
	public boolean hasBackup() {
		final File apk = AppFiles.apkFile(packageName);
		return apk.exists();
	}
}
