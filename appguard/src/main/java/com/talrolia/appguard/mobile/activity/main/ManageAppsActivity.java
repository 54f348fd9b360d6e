package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrolia.appguard.mobile.component.fragment.AppListFragment;
import com.talrolia.appguard.mobile.component.fragment.ManageAppsFragment;

/**
 * Lists the secured apps.
 */
public class ManageAppsActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Flag bit 4 of ApplicationManager: secured apps only.
			Bundle args = new Bundle();
			args.putInt(AppListFragment.EXTRA_FLAGS, 4);
			Fragment fragment = new ManageAppsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
