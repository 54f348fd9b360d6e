package com.talrolia.appguard.mobile.activity.main;

import android.content.DialogInterface;

import java.io.File;

/**
 * Listener for the delete backups button.
 */
class DeleteBackupClickListener implements DialogInterface.OnClickListener {
	/**
	 * Parent update preference controller.
	 */
	final UpdatePreferenceController controller;
	
	/**
	 * Creates a delete backups listener.
	 * 
	 * @param controller Parent update preference controller.
	 */
	DeleteBackupClickListener(UpdatePreferenceController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		File[] apks = controller.listBackupApks();
		
		for (File apk : apks)
			apk.delete();
		
		controller.refreshDeleteBackupState();
	}
}
