package com.talrolia.appguard.monitor;

/**
 * Entry point of the hooks in a secured app. MonitorInjector replaces both bodies with the app's
 * values and appends one static hook method per guarded signature.
 */
public class MonitorInterface {
	public static String getPackageName() {
		return null;
	}

	public static String getConfigPath() {
		return null;
	}
}
