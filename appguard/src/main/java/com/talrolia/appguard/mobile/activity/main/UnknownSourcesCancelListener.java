package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.view.View;

/**
 * Listener for the "Cancel" button.
 */
class UnknownSourcesCancelListener implements View.OnClickListener {
	/**
	 * Parent activity.
	 */
	final UnknownSourcesActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Parent activity.
	 */
	UnknownSourcesCancelListener(UnknownSourcesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
