package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Listener for the "Security Settings" button.
 */
class SecuritySettingsClickListener implements View.OnClickListener {
	/**
	 * Parent activity.
	 */
	final UnknownSourcesActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Parent activity.
	 */
	SecuritySettingsClickListener(UnknownSourcesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Open the system security settings
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		activity.startActivity(intent);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
