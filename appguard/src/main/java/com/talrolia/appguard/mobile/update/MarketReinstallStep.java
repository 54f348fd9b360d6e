/*
 * Reinstalls a package through the market app as one session step. start launches the market
 * intent under request code 2. The step's result is judged by whether the package is installed
 * afterwards, not by the activity's result code.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.Intent;

import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.apps.ApplicationManager;

public class MarketReinstallStep implements ValidationStep {
	/**
	 * Parent session.
	 */
	private final UpdateSession session;
	
	/**
	 * Package name that was uninstalled.
	 */
	private final String packageName;
	
	/**
	 * Creates a new market reinstall step.
	 * 
	 * @param session Parent session.
	 * @param packageName Name of package being uninstalled and reinstalled.
	 */
	public MarketReinstallStep(UpdateSession session, String packageName) {
		this.session = session;
		this.packageName = packageName;
	}
	
	@Override
	public boolean start() {
		Intent intent = AppInliner.marketIntent(packageName);
		session.startForResult(intent, 2);
		
		return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		
		Context context = session.getContext();
		// Other request codes, or a detached session with no context, are left unhandled, so the
		// caller can tell the result was not meant for this step.
		if (context != null && requestCode == 2) {
			if (ApplicationManager.getInstance(context).isInstalled(packageName))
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
		return ValidationState.REINSTALLING_FROM_MARKET;
	}
}
