package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.view.View;

/**
 * Closes the restore list once every app is done.
 */
class FinishClickListener implements View.OnClickListener {
	final RestoreAppsActivity activity;

	FinishClickListener(RestoreAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
