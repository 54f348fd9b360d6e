/*
 * App list whose selection opens InlineActivity for the chosen package, and which supplies its own
 * ActionModeCallback for the inherited list's action mode.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.actionbarsherlock.view.ActionMode;
import com.talrolia.appguard.mobile.activity.main.InlineActivity;

/**
 * Application list. Clicking on any item launches the
 * {@link InlineActivity} for the app.
 */
public class SecureAppListFragment extends AppListFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPackageSelected(PackageInfo packageInfo) {
        final Intent intent = new Intent(getActivity(), InlineActivity.class);
        // The package name travels under this literal key and is the only extra passed to
        // InlineActivity.
        intent.putExtra("com.talrolia.appguard.mobile.activity.main.InlineActivity.packageName", packageInfo.packageName);
        startActivity(intent);
    }

    @Override
    protected ActionMode.Callback createActionModeCallback() {
        // A new callback bound to this fragment is created on each request.
        return new ActionModeCallback(this);
    }
}
