package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.view.View;

/**
 * Listener for accepting the terms of service.
 */
class TermsAcceptListener implements View.OnClickListener {
	/**
	 * Parent activity.
	 */
	final TermsOfServiceActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Parent activity.
	 */
	TermsAcceptListener(TermsOfServiceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setTosAccepted(true);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
