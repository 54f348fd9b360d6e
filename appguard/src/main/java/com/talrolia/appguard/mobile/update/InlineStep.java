package com.talrolia.appguard.mobile.update;

import android.content.Intent;

import java.io.File;

/**
 * Inlines an application update in background.
 */
public class InlineStep implements ValidationStep {
	/**
	 * Parent session.
	 */
	final UpdateSession session;

	/**
	 * Original APK file being monitored.
	 */
	final File apkFile;
	
	/**
	 * Ongoing asynchronous inlining task.
	 */
	private InlineTask task;
	
	/**
	 * Creates a new inlining step.
	 * 
	 * @param session Parent update session.
	 * @param apkFile Original APK being monitored.
	 */
	public InlineStep(UpdateSession session, File apkFile) {
		this.session = session;
		this.apkFile = apkFile;
	}
	
	@Override
	public boolean start() {
		task = new InlineTask(this);
		task.execute();
		
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled internally.
		return false;
	}
	
	@Override
	public void cancel(UpdateSession session) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public ValidationState getState() {
		return ValidationState.INLINING;
	}
}
