package com.talrolia.appguard.mobile.activity.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.talrolia.appguard.mobile.apps.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the secured apps into the restore list.
 */
class LoadPackagesTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {
	private final RestoreAppsActivity activity;

	LoadPackagesTask(RestoreAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<ApplicationInfo> doInBackground(Void... params) {
		ActivityManager activityManager =
				(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		// Flag bit 4 of ApplicationManager: secured apps only.
		for (Object pkg : ApplicationManager.getInstance(activity).getApplications(activityManager, 4))
			apps.add(((PackageInfo) pkg).applicationInfo);
		return apps;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<ApplicationInfo> apps) {
		activity.appInfos.addAll(apps);
		activity.adapter.notifyDataSetChanged();
	}
}
