package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talrolia.appguard.mobile.R;

/**
 * Settings before Honeycomb, which has no preference fragments.
 */
public class SettingsPreHoneycombActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		new UpdatePreferenceController(this, getPreferenceManager());
	}
}
