/*
 * Drives the update settings screen by finding three preferences by key and listening for clicks
 * on the delete-backup and update-now entries and for changes to the update-check value. Backup
 * files are the .apk files in the app's files directory. The delete-backup entry is enabled only
 * while at least one exists, and it is checked again after the confirmation dialog deletes them.
 */
package com.talrolia.appguard.mobile.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.updater.AlarmReceiver;
import com.talrolia.appguard.mobile.updater.UpdateActivity;

import java.io.File;

public class UpdatePreferenceController implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Filesystem access.
	 */
	private Context context;
	
	/**
	 * Delete backup APKs preference.
	 */
	private Preference deleteBackupPreference;
	
	/**
	 * Update now preference.
	 */
	private Preference updateNowPreference;
	
	/**
	 * Creates a new controller with the given preference manager.
	 * 
	 * @param context Filesystem access.
	 * @param manager Preference manager.
	 */
	public UpdatePreferenceController(Context context, PreferenceManager manager) {
		this.context = context;
		
		// The manager must hold preferences with these three keys, since each lookup is used
		// without a null check.
		deleteBackupPreference = manager.findPreference("delete_backup_apks");
		deleteBackupPreference.setOnPreferenceClickListener(this);
		
		updateNowPreference = manager.findPreference("update_now");
		updateNowPreference.setOnPreferenceClickListener(this);
		
		Preference updateCheckPreference = manager.findPreference("update_check");
		updateCheckPreference.setOnPreferenceChangeListener(this);
		
		// Sets the initial state, so the entry starts disabled when the files directory holds no
		// APKs.
		refreshDeleteBackupState();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false for any other key leaves the click to default handling.
		if ("delete_backup_apks".equals(preference.getKey()))
			showDeleteBackupDialog();
		else if ("update_now".equals(preference.getKey())) {
			Intent updateIntent = new Intent(context, UpdateActivity.class);
			context.startActivity(updateIntent);
		}
			
		else
			return false;
		
		return true;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("update_check".equals(preference.getKey())) {
			// The new value must be a decimal string; for example "3600000" schedules with
			// 3600000, while a non-numeric value throws NumberFormatException.
			long frequency = Long.parseLong((String)newValue);
			AlarmReceiver.schedule(context, frequency);
		}
		
		// The change is accepted for every key, so the stored value is always updated.
		return true;
	}
	
	/**
	 * Display message asking for confirmation.
	 */
	private void showDeleteBackupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(R.string.settings_delete_backup_apks)
			.setMessage(R.string.settings_delete_backup_apks_message)
			.setNegativeButton(R.string.cancel,
					new CancelClickListener(this))
			.setPositiveButton(R.string.ok,
					new DeleteBackupClickListener(this));
		
		builder.create().show();
	}
	
	/**
	 * @return Array of backup APK files.
	 */
	final File[] listBackupApks() {
		return context.getFilesDir().listFiles(new ApkFilenameFilter(this));
	}
	
	/**
	 * Set state of "delete backup" preference.
	 */
	final void refreshDeleteBackupState() {
		boolean hasApks = listBackupApks().length > 0;
		deleteBackupPreference.setEnabled(hasApks);
	}
}
