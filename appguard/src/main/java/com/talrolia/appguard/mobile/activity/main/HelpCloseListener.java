package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.view.View;

/**
 * Listener for the help close button.
 */
class HelpCloseListener implements View.OnClickListener {
	/**
	 * The help activity.
	 */
	final HelpActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Activity containing this listener.
	 */
	HelpCloseListener(HelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
