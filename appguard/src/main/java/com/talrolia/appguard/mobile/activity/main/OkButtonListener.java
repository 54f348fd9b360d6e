package com.talrolia.appguard.mobile.activity.main;

import android.view.View;

/**
 * Restores the next app of the list.
 */
class OkButtonListener implements View.OnClickListener {
	final RestoreAppsActivity activity;

	OkButtonListener(RestoreAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.processNext();
	}
}
