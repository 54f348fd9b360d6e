package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.component.fragment.InlineFragment;
import com.talrolia.appguard.mobile.component.fragment.ResultCallback;

/**
 * Secures one app.
 */
public class InlineActivity extends SherlockFragmentActivity implements ResultCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained, so it is added only once.
		if (savedInstanceState == null) {
			String packageName = getIntent().getStringExtra(
					"com.talrolia.appguard.mobile.activity.main.InlineActivity.packageName");
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, InlineFragment.newInstance(packageName)).commit();
		}
	}

	@Override
	public void onResult(boolean success, String packageName) {
		finish();
	}
}
