package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.AppListFragment;
import com.talrolia.appguard.mobile.component.fragment.SecureAppListFragment;

/**
 * Lists the unsecured apps in three tabs: running, recently installed and all.
 */
public class SecureAppActivity extends TabbedActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Flag bits of ApplicationManager: 0x20 running, 0x10 recently installed, 8 unsecured.
		addTab(R.string.category_running_apps, SecureAppListFragment.class, flags(0x20 | 8));
		addTab(R.string.category_recently_installed_apps, SecureAppListFragment.class, flags(0x10 | 8));
		addTab(R.string.category_all_unsecured_apps, SecureAppListFragment.class, flags(8));
	}

	private static Bundle flags(int flags) {
		Bundle args = new Bundle();
		args.putInt(AppListFragment.EXTRA_FLAGS, flags);
		return args;
	}
}
