package com.talrolia.appguard.mobile.update;

import android.content.Intent;

import com.talrolia.appguard.mobile.updater.UpdateUtils.UpdateInfo;

import java.io.File;

public class DownloadStep implements ValidationStep {
	/**
	 * Parent session.
	 */
	final UpdateSession session;
	
	/**
	 * Data on a new application.
	 */
	final UpdateInfo info;
	
	/**
	 * File being downloaded.
	 */
	final File apkFile;
	
	/**
	 * Asynchronous task for downloading the APK file.
	 */
	private DownloadTask task;
	
	/**
	 * Creates a step for downloading a new application binary.
	 * 
	 * @param session Parent update session.
	 * @param info Data of application to be downloaded.
	 * @param apkFile File being downloaded.
	 */
	public DownloadStep(UpdateSession session, UpdateInfo info,
			File apkFile) {
		this.session = session;
		this.info = info;
		this.apkFile = apkFile;
	}
	
	@Override
	public boolean start() {	
		task = new DownloadTask(this);
		task.execute();
		
		return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled internally.
		return false;
	}

	@Override
	public ValidationState getState() {
		return ValidationState.DOWNLOADING;
	}

	@Override
	public void cancel(UpdateSession session) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
}
