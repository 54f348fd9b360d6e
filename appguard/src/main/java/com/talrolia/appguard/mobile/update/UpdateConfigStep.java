/*
 * Updates the package's monitor configuration XML in one synchronous step: start calls
 * updateMonitorVersion with 5 and reports the outcome to the session before returning.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Intent;

import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.monitor.MonitorConfig;

import java.io.File;

public class UpdateConfigStep implements ValidationStep {
	/**
	 * Parent update session.
	 */
	private final UpdateSession session;
	
	/**
	 * Package name.
	 */
	private final String packageName;
	
	/**
	 * Creates a configuration step.
	 * 
	 * @param session Parent update session.
	 * @param packageName Package name.
	 */
	public UpdateConfigStep(UpdateSession session, String packageName) {
		this.session = session;
		this.packageName = packageName;
	}
	
	@Override
	public boolean start() {
		boolean handled = true;
		
		try {
			File configFile = AppFiles.xmlFile(packageName);
			MonitorConfig.updateMonitorVersion(configFile, 5);
			
			// onStepFinished runs inside start, so on success the session's step index has already
			// advanced by the time start returns.
			session.onStepFinished(Boolean.valueOf(true));
		}
		catch (Exception e) {
			// Any exception counts as failure and start returns false, so startNextStep reports
			// that no step was started.
			session.onStepFinished(Boolean.valueOf(false));
			handled = false;
		}
		
		return handled;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void cancel(UpdateSession session) {
		session.onStepFinished(Boolean.valueOf(false));
	}
	
	@Override
	public ValidationState getState() {
		return ValidationState.UPDATE_CONFIG;
	}
}
