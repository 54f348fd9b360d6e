package com.talrolia.appguard.mobile.activity.main;

import android.content.DialogInterface;

/**
 * Cancel button click event.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	/**
	 * Parent update preference controller.
	 */
	final UpdatePreferenceController controller;
	
	/**
	 * Creates a cancel click listener.
	 * 
	 * @param controller Parent update preference controller.
	 */
	CancelClickListener(UpdatePreferenceController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
