package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.HelpFragment;

/**
 * Shows the help text with a close button.
 */
public class HelpActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new HelpFragment()).commit();

		findViewById(R.id.ok_button).setOnClickListener(new HelpCloseListener(this));
	}
}
