package com.talrolia.appguard.mobile.updater;

import android.os.Bundle;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.TabbedActivity;
import com.talrolia.appguard.mobile.component.fragment.UpdateAppListFragment;

/**
 * Updates of AppGuard itself and of the secured apps, in two tabs.
 */
public class UpdateActivity extends TabbedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTab(R.string.app_name, UpdateFragment.class, null);
        addTab(R.string.update_apps_title, UpdateAppListFragment.class, null);
    }
}
