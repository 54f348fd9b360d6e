package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.component.fragment.RestoreAppFragment;
import com.talrolia.appguard.mobile.component.fragment.ResultCallback;

/**
 * Restores the original of one secured app. The result is OK when the restore succeeded.
 */
public class RestoreAppActivity extends SherlockFragmentActivity implements ResultCallback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained, so it is added only once.
		if (savedInstanceState == null) {
			String packageName = getIntent().getStringExtra(
					"com.talrolia.appguard.mobile.activity.main.RestoreAppActivity.packageName");
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, RestoreAppFragment.newInstance(packageName)).commit();
		}
	}

	@Override
	public void onResult(boolean success, String packageName) {
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
