package com.talrolia.appguard.mobile.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talrolia.appguard.mobile.apps.SignatureVerifier;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.updater.UpdateUtils.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class UpdateSession {
	/**
	 * Component used for validating this session. Can be <code>null</code> if this
	 * session is detached.
	 */
	private TaskHost host;
	
	/**
	 * Current state of this session.
	 */
	private ValidationState state;
	
	/**
	 * <code>true</code> if this process was completed in a previous instance,
	 * <code>false</code> otherwise.
	 */
	private boolean completed;
	
	/**
	 * List of steps included in this process.
	 */
	private final List<ValidationStep> steps;
	
	/**
	 * Index of active step in <tt>steps</tt> list.
	 */
	private int stepIndex;
	
	/**
	 * Package data obtained from the original APK file.
	 */
	private PackageInfo archivePackage;
	
	/**
	 * Package data from the installed application.
	 */
	private PackageInfo installedPackage;
	
	/**
	 * Creates a validation session for the given package.
	 * 
	 * @param host Task host from which the session has been launched.
	 * @param installedPackage Information about the installed package.
	 * @param binaryFile Optional binary file containing the new application.
	 * @return Newly created session that remains to be started.
	 */
	public static UpdateSession create(TaskHost host, PackageInfo installedPackage,
			File binaryFile) {
		UpdateSession session = new UpdateSession(host, installedPackage);
		String packageName = installedPackage.packageName;
		
		if (binaryFile != null && binaryFile.exists()) {
			// Get package data from APK file
			PackageManager pm = host.getContext().getPackageManager();
			PackageInfo archivePackage = pm.getPackageArchiveInfo(binaryFile
					.getAbsolutePath(), 0);
			session.setArchivePackage(archivePackage);
			
			session.addStep(new InlineStep(session, binaryFile));
		}
		else {	
			// Uninstall and reinstall the application from the market
			session.addStep(new UninstallStep(session, packageName, false));
			session.addStep(new MarketReinstallStep(session, packageName));
			
			// Inline the reinstalled application
			File systemFile = AppFiles.findSystemApk(packageName);
			session.addStep(new InlineStep(session, systemFile));
			
			session.setCompleted(true);
		}
		
		if (binaryFile != null && binaryFile.exists() &&
				SignatureVerifier.isPackageListed(installedPackage)) {
			// Reinstall the monitor application
			File monitorFile = AppFiles.monitorApkFile(packageName);
			session.addStep(new InstallStep(session, monitorFile, true));
		}
		else {
			// Uninstall the monitored application
			session.addStep(new UninstallStep(session, packageName, true));
			
			// Reinstall the monitor application
			session.addStep(new InstallStep(session, AppFiles.monitorApkFile(packageName), false));
			session.setCompleted(true);
		}
		
		// Update configuration XML file
		session.addStep(new UpdateConfigStep(session, packageName));
		
		return session;
	}
	
	@SuppressLint("WorldReadableFiles")
	public static UpdateSession createFromInfo(TaskHost host,
			PackageInfo installedPackage, UpdateInfo updateInfo) {
		UpdateSession session = new UpdateSession(host, installedPackage);
		Context context = host.getContext();
		String fileName = installedPackage.packageName + ".apk";
		
		// The package installer must be able to read the downloaded file
		FileOutputStream touch = null;
		try {
			touch = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			touch.close();
		}
		catch (IOException e) {}
		
		File apkFile = new File(context.getFilesDir(), fileName);
		
		// Download the latest version of the application
		session.addStep(new DownloadStep(session, updateInfo, apkFile));
		
		// Validate the downloaded APK
		session.addStep(new ValidationStepImpl(session, apkFile));
		
		// Replace with the new application
		session.addStep(new InstallStep(session, apkFile, true));
		
		return session;
	}
	
	/**
	 * Creates a new update session.
	 * 
	 * @param host Task host from which the session has been launched.
	 * @param installedPackage Information on the currently installed package.
	 */
	private UpdateSession(TaskHost host, PackageInfo installedPackage) {
		this.host = host;
		
		this.installedPackage = installedPackage;
		steps = new LinkedList<ValidationStep>();
		stepIndex = -1;
		state = ValidationState.NONE;
	}
	
	/**
	 * @return <code>true</code> if this process was completed in a previous instance,
	 * 		<code>false</code> otherwise.
	 */
	public boolean isCompleted() {
		return completed;
	}
	
	/**
	 * Set if this process was completed in a previous instance.
	 * 
	 * @param completed <code>true</code> if this process was completed in a previous
	 * 		instance, <code>false</code> otherwise.
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	/**
	 * Change the state of this session to pending.
	 */
	public synchronized void finish() {
		if (stepIndex < 0)
			stepIndex = 0;
		
		state = ValidationState.PENDING;
	}
	
	/**
	 * Starts a new step.
	 * 
	 * @return <code>true</code> if a new step has been started,
	 * 		<code>false</code> if no more steps are remaining.
	 */
	public synchronized boolean startNextStep() {
		boolean nextStep = false;
		
		if (state != ValidationState.ERROR && state != ValidationState.CANCELLED &&
				state != ValidationState.CANCELLING && stepIndex >= 0) {
			
			if (stepIndex >= steps.size())
				// Update completed
				state = ValidationState.FINISHED;
			else {
				// Start next step
				state = null;
				showMessage(-1, -1, null);
				nextStep = steps.get(stepIndex).start();
			}
		}
		
		return nextStep;
	}
	
	/**
	 * Forward an activity result to the active step in this session.
	 * 
	 * @param requestCode Request code from the original request.
	 * @param resultCode Result code from the activity being finished.
	 * 
	 * @param data Resulting data from the activity.
	 * @return <code>true</code> if the activity result was handled, <code>false</code>
	 * 		otherwise, either because of an error or because of an unknown result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (stepIndex >= 0 && stepIndex < steps.size())
			return steps.get(stepIndex).onActivityResult(requestCode, resultCode, data);
		else
			return false;
	}
	
	/**
	 * Detaches this session from the current task host.
	 */
	public void release() {
		host = null;
		cancel();
	}
	
	/**
	 * Mark the running step as finished. If an error ocurred, the state becomes
	 * {@link ValidationState#ERROR}.
	 * 
	 * @param success <code>true</code> if the step finished successfully,
	 * 		<code>false</code> if an error ocurred.  
	 */
	public void onStepFinished(Boolean success) {
		if (state == ValidationState.CANCELLING)
			state = ValidationState.CANCELLED;
		else if (success.booleanValue())
			// Move to next step
			stepIndex++;
		else
			// There was an error
			state = ValidationState.ERROR;
		
		// Refresh UI
		if (host != null)
			host.finish();
	}
	
	/**
	 * Cancel this update process.
	 */
	public synchronized void cancel() {
		// A session waiting in the queue has no running step to stop.
		if (state == ValidationState.PENDING) {
			state = ValidationState.CANCELLED;
			return;
		}
		state = ValidationState.CANCELLING;
		
		if (stepIndex >= 0 && stepIndex < steps.size())
			steps.get(stepIndex).cancel(this);
	}
	
	/**
	 * @return Current state of this process.
	 */
	public synchronized ValidationState getState() {
		if (state != null)
			return state;
		else if (stepIndex < steps.size())
			return steps.get(stepIndex).getState();
		else
			return ValidationState.FINISHED;
	}
	
	/**
	 * Add a new validation step to this session.
	 * 
	 * @param step Validation step.
	 */
	private void addStep(ValidationStep step) {
		steps.add(step);
	}
	/**
	 * @return Information on the currently installed package.
	 */
	public synchronized PackageInfo getInstalledPackage() {
		return installedPackage;
	}
	
	/**
	 * Set information on the currently installed package.
	 * 
	 * @param installedPackage Information on the currently installed package.
	 */
	public void setInstalledPackage(PackageInfo installedPackage) {
		this.installedPackage = installedPackage;
	}

	/**
	 * @return Information about the archive file being installed.
	 */
	public synchronized PackageInfo getArchivePackage() {
		return archivePackage;
	}

	/**
	 * Set information about the archive file being installed.
	 * 
	 * @param archivePackage Package data from the application archive file.
	 */
	public void setArchivePackage(PackageInfo archivePackage) {
		this.archivePackage = archivePackage;
	}
	
	/**
	 * Starts an activity for result.
	 * 
	 * @param intent Activity intent.
	 * @param requestCode Request code that will be handled as the result.
	 */
	public void startForResult(Intent intent, int requestCode) {
		if (host != null)
			host.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Retrieves the context of the current task host.
	 * 
	 * @return Context of the task host, or <code>null</code> if
	 * 		this session is detached.
	 */
	public Context getContext() {
		return host != null ? host.getContext() : null;
	}
	
	/**
	 * Display current progress in the UI.
	 * 
	 * @param progress Current progress value, or -1 if an indeterminate
	 * 		progress is to be displayed.
	 * @param maxProgress Maximum progress value, or -1 if an indeterminate
	 * 		progress is to be displayed.
	 * @param unit Unit shown after the progress, or null.
	 */
	public void showMessage(int progress, int maxProgress, String unit) {
		if (host != null)
			host.showMessage(progress, maxProgress, unit);
	}
}
