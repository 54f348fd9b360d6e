package com.talrolia.appguard.mobile.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.component.fragment.InfoMenuFragment;
import com.talrolia.appguard.mobile.component.fragment.MenuItem;
import com.talrolia.appguard.mobile.component.fragment.MenuItemSelectListener;

/**
 * Info menu: help, terms of service and back to the main menu.
 */
public class InfoActivity extends SherlockFragmentActivity implements MenuItemSelectListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new InfoMenuFragment()).commit();
	}

	@Override
	public void onItemSelected(MenuItem item) {
		// An existing instance of the target (the main menu for "Back") is reused.
		Intent intent = new Intent(this, item.getTargetClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
