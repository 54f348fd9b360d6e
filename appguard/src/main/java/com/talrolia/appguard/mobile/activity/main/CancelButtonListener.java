package com.talrolia.appguard.mobile.activity.main;

import android.view.View;

/**
 * Leaves the restore list.
 */
class CancelButtonListener implements View.OnClickListener {
	final RestoreAppsActivity activity;

	CancelButtonListener(RestoreAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
