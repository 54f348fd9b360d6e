package com.talrolia.appguard.mobile.activity.main;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for APK files.
 */
class ApkFilenameFilter implements FilenameFilter {
	/**
	 * Parent update preference controller.
	 */
	final UpdatePreferenceController controller;
	
	/**
	 * Creates a new APK filename filter.
	 * 
	 * @param controller Parent update preference controller.
	 */
	ApkFilenameFilter(UpdatePreferenceController controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".apk");
	}	
}
