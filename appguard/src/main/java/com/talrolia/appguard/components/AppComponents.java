package com.talrolia.appguard.components;

import java.util.List;

/**
 * The package name and the component classes of an application.
 */
public class AppComponents {
	protected String packageName;
	protected String applicationClass;
	protected List<String> activities;
	protected List<String> receivers;
	protected List<String> services;

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationName() {
		return applicationClass;
	}

	public List<String> getActivities() {
		return activities;
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public List<String> getServices() {
		return services;
	}
}
