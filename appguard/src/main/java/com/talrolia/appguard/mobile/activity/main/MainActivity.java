package com.talrolia.appguard.mobile.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.component.fragment.MainMenuFragment;
import com.talrolia.appguard.mobile.component.fragment.MenuItem;
import com.talrolia.appguard.mobile.component.fragment.MenuItemSelectListener;

/**
 * Main menu. On first start it asks for the terms of service and closes if they are declined.
 */
public class MainActivity extends SherlockFragmentActivity implements MenuItemSelectListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainMenuFragment()).commit();

			if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					TermsOfServiceActivity.TOS_ACCEPTED, false))
				startActivityForResult(new Intent(this, TermsOfServiceActivity.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0 && resultCode != RESULT_OK)
			finish();
	}

	@Override
	public void onItemSelected(MenuItem item) {
		// An existing instance of the target (the main menu for "Back") is reused.
		Intent intent = new Intent(this, item.getTargetClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
