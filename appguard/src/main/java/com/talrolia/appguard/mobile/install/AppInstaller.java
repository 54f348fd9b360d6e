package com.talrolia.appguard.mobile.install;

import android.app.Activity;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.File;

/**
 * Restores the original of one secured app: uninstalls it, then reinstalls it. The
 * activity gets both results back under the request codes given.
 */
public class AppInstaller {

	private final Activity activity;
	private final String packageName;
	private final int uninstallRequest;
	private final int installRequest;

	public AppInstaller(Activity activity, String packageName, int uninstallRequest, int installRequest) {
		this.activity = activity;
		this.packageName = packageName;
		this.uninstallRequest = uninstallRequest;
		this.installRequest = installRequest;
	}

	public void startUninstall() {
		activity.startActivityForResult(AppInliner.uninstallIntent(packageName), uninstallRequest);
	}

	public boolean isUninstalled() {
		return !isInstalled();
	}

	/**
	 * Installs the backup APK, or opens the market when there is none (as RestoreAppFragment does).
	 */
	public void startInstall() {
		File backup = AppFiles.apkFile(packageName);
		activity.startActivityForResult(backup.exists() ? AppInliner.installIntent(backup)
				: AppInliner.marketIntent(packageName), installRequest);
	}

	public boolean isInstalled() {
		return ApplicationManager.getInstance(activity).isInstalled(packageName);
	}

	/**
	 * The restored package is no longer secured; its backup APK and config are removed.
	 */
	public void onInstalled() {
		ApplicationManager.getInstance(activity).setSecured(packageName, false);
		AppFiles.apkFile(packageName).delete();
		AppFiles.xmlFile(packageName).delete();
	}
}
