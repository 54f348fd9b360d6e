package com.talrolia.appguard.mobile.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.talrolia.appguard.mobile.apps.SignatureVerifier;

import java.util.List;

/**
 * A simple service for centralizing long-running tasks of the monitor library.
 * Currently the only related IPC task is logging incoming messages from library.
 */
public class MonitorService extends Service {

	// class members
	private final MonitorServiceStub binder = new MonitorBinder(this);

	// members
	private PackageManager packageManager;
	private ActivityManager activityManager;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		packageManager = getPackageManager();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Attempts to fetch the runtime package name of the given process id, and
	 * checks to make sure it is a trusted package before returning with the result.
	 *
	 * @param pid The system process id of the package to resolve
	 * @param self If <code>true</code>, only allows the package of the host AppGuard service
	 * @return Resolved package name or <code>null</code> if not trusted
	 */
	protected String resolveCallerPackage(int pid, boolean self) {
		String result = null;
		List<ActivityManager.RunningAppProcessInfo> processes;

		// find given process id
		String packageName = null;
		// Every running process is scanned. If no process has this pid, packageName stays null and
		// the method returns null.
		processes = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid != pid) {
				continue;
			}

			// A process with no package list or with several packages can't be tied to one caller,
			// so the whole lookup is denied rather than picking one.
			if (process.pkgList == null || process.pkgList.length != 1) {
				// possible security threat
				System.out.println("[Service] WARNING: calling process contains several packages, denying!");
				return null;
			}

			packageName = process.pkgList[0];
		}

		if (packageName != null) {
			// make sure the caller is a trusted app
			if (self) {
				if (getPackageName().equals(packageName)) {
					result = packageName;
				}
			} else {
				try {
					// Other callers pass only when the installed package has signatures and
					// SignatureVerifier accepts them. A package that can't be found leaves the
					// result null.
					PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
					if (pi.signatures != null && SignatureVerifier.isPackageTrusted(pi)) {
						result = packageName;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
