package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.os.Bundle;

import com.talrolia.appguard.mobile.R;

/**
 * Asks the user to allow apps from unknown sources in the security settings.
 */
public class UnknownSourcesActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unknown_sources_activity);

		findViewById(R.id.ok_button).setOnClickListener(new SecuritySettingsClickListener(this));
		findViewById(R.id.cancel_button).setOnClickListener(new UnknownSourcesCancelListener(this));
	}
}
