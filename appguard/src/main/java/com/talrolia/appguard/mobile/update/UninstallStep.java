package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.Intent;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.apps.ApplicationManager;

public class UninstallStep implements ValidationStep {
	/**
	 * Parent session.
	 */
	private final UpdateSession session;
	
	/**
	 * Package name being uninstalled.
	 */
	private final String packageName;
	
	/**
	 * Activity request code.
	 */
	private final int requestCode;
	
	/**
	 * Validation state to be reported for this step.
	 */
	private final ValidationState state;
	
	/**
	 * Creates a new application uninstalling step.
	 * 
	 * @param session Parent session.
	 * @param packageName Package to be uninstalled.
	 * @param replacing <code>true</code> if uninstalling before a replacement,
	 * 		<code>false</code> if uninstalling before a reinstallation.
	 */
	public UninstallStep(UpdateSession session, String packageName,
			boolean replacing) {
		this.session = session;
		this.packageName = packageName;
		
		if (replacing) {
			state = ValidationState.REPLACING_UNINSTALL;
			requestCode = 4;
		}
		else {
			state = ValidationState.REINSTALLING_UNINSTALL;
			requestCode = 1;
		}
	}
	
	@Override
	public boolean start() {
		Intent intent = AppInliner.uninstallIntent(packageName);
		session.startForResult(intent, requestCode);
		
		return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		
		Context context = session.getContext();
		if (context != null && requestCode == 1) {
			// Package name from the package already installed
			String installedPackageName = session.getInstalledPackage().packageName;
			
			if (!ApplicationManager.getInstance(context).isInstalled(installedPackageName))
				session.onStepFinished(Boolean.valueOf(true));
			else
				session.onStepFinished(Boolean.valueOf(false));
		}
		else if ((context != null && requestCode == 4)) {
			if (!ApplicationManager.getInstance(context).isInstalled(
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
