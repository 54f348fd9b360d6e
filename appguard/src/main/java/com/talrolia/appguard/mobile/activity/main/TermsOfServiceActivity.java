package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.TermsOfServiceFragment;

/**
 * Shows the terms of service with accept and decline buttons.
 */
public class TermsOfServiceActivity extends SherlockFragmentActivity {
	/**
	 * Preference key of the accepted flag, read by MainActivity.
	 */
	static final String TOS_ACCEPTED = "tos_accepted";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_service_activity);

		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new TermsOfServiceFragment()).commit();

		findViewById(R.id.ok_button).setOnClickListener(new TermsAcceptListener(this));
		findViewById(R.id.cancel_button).setOnClickListener(new TermsDeclineListener(this));
	}

	void setTosAccepted(boolean accepted) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(TOS_ACCEPTED, accepted).commit();
	}
}
