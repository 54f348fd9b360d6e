package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.view.View;

/**
 * Listener for the "I don't accept" button.
 */
class TermsDeclineListener implements View.OnClickListener {
	/**
	 * Parent activity.
	 */
	final TermsOfServiceActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Parent activity.
	 */
	TermsDeclineListener(TermsOfServiceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setTosAccepted(false);
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
