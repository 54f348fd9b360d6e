/*
 * Reacts to a package picked in the inherited app list by opening ManagementActivity for that
 * package.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talrolia.appguard.mobile.activity.main.ManagementActivity;

/**
 * Application list. Clicking on any item launches the
 * {@link ManagementActivity}.
 */
public class ManageAppsFragment extends AppListFragment {
    @Override
    protected void onPackageSelected(PackageInfo packageInfo) {
        final Intent intent = new Intent(getActivity(), ManagementActivity.class);
        // The receiving activity gets the package name only under this exact literal key.
        intent.putExtra("com.talrolia.appguard.mobile.activity.main.ManagementActivity.packageName", packageInfo.packageName);
        startActivity(intent);
    }
}
