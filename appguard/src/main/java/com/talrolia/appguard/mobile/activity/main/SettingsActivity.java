package com.talrolia.appguard.mobile.activity.main;

import android.app.Activity;
import android.os.Bundle;

import com.talrolia.appguard.mobile.component.fragment.SettingsFragment;

/**
 * Settings from Honeycomb on; SettingsFragment is a platform fragment.
 */
public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new SettingsFragment()).commit();
	}
}
