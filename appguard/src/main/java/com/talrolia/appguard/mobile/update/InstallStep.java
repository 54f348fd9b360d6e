package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.apps.ApplicationManager;

import java.io.File;

public class InstallStep implements ValidationStep {
	/**
	 * Parent update process.
	 */
	private final UpdateSession session;
	
	/**
	 * Activity request code.
	 */
	private final int requestCode;
	
	/**
	 * APK file being installed.
	 */
	private final File file;
	
	/**
	 * State to be reported during this step.
	 */
	private final ValidationState state;
	
	/**
	 * Creates a package installation step.
	 * 
	 * @param session Parent update process.
	 * @param file Application file to be installed.
	 * @param replacing <code>true</code> if an older package already exists,
	 * 		<code>false</code> otherwise.
	 */
	public InstallStep(UpdateSession session, File file, boolean replacing) {
		this.session = session;
		this.file = file;
		
		if (replacing) {
			this.state = ValidationState.REPLACING;
			this.requestCode = 3;
		}
		else {
			this.state = ValidationState.REPLACING_INSTALL;
			this.requestCode = 5;
		}
	}
	
	@Override
	public boolean start() {
		Intent intent = AppInliner.installIntent(file);
		session.startForResult(intent, requestCode);
		
		return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		
		// Get package name
		PackageInfo installedPackage = session.getInstalledPackage();
		String packageName = installedPackage.packageName;
		
		Context context = session.getContext();
		if (context != null && requestCode == 3) {
			PackageManager pm = context.getPackageManager();

			try {
				// Get the new version's update time
				PackageInfo newPackage = pm.getPackageInfo(packageName, 0);
				
				if (installedPackage.lastUpdateTime < newPackage.lastUpdateTime)
					session.onStepFinished(Boolean.valueOf(true));
				else
					session.onStepFinished(Boolean.valueOf(false));
			}
			catch (PackageManager.NameNotFoundException e) {
				session.onStepFinished(Boolean.valueOf(false));
			}
		}
		else if ((context != null && requestCode == 5)) {
			if (ApplicationManager.getInstance(context).isInstalled(
						packageName))
				session.onStepFinished(Boolean.valueOf(true));
			else
				session.onStepFinished(Boolean.valueOf(false));
		}
		else
			handled = false;
		
		return handled;
	}
	
	@Override
	public void cancel(UpdateSession session) {
		session.onStepFinished(Boolean.valueOf(false));
	}
	
	@Override
	public ValidationState getState() {
		return state;
	}
}
