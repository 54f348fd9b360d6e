/*
 * Accepts file names ending in ".apk", matched case-sensitively; AppFiles uses it to list update
 * archives.
 */
package com.talrolia.appguard.mobile.storage;

import java.io.File;
import java.io.FilenameFilter;

class ApkFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".apk");
	}
};
