/*
 * Runs the inlining of an update APK on a background thread and reports the outcome to the
 * session. It reads the package name from the archive, opens the monitor output for that package,
 * and passes both to AppInliner with this task as the CancellableTask. A detached session with no
 * context, an unreadable archive or a missing output file each end in failure.
 */
package com.talrolia.appguard.mobile.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.talrolia.appguard.CancellableTask;
import com.talrolia.appguard.mobile.apps.AppInliner;
import com.talrolia.appguard.mobile.storage.AppFiles;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Inlines an application update.
 */
class InlineTask extends AsyncTask<Void, Object, Boolean> implements CancellableTask {
	/**
	 * Parent step.
	 */
	final InlineStep step;
	
	/**
	 * Creates a new inlining task.
	 * 
	 * @param step Parent step.
	 */
	InlineTask(InlineStep step) {
		this.step = step;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Retrieve package name from APK file
		String packageName;
		Context context = step.session.getContext();
		
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(step.apkFile
						.getAbsolutePath(), 0);
				
				if (packageInfo != null) {
					packageName = packageInfo.packageName;
					
					// Inline APK file
					FileOutputStream output = AppFiles.openMonitorOutput(packageName);
					return AppInliner.inlineFile(context, step.apkFile, output,
							this);
				}
			}
		}
		catch (FileNotFoundException e) { }
		
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		step.session.onStepFinished(result);
	}
	
	@Override
	protected void onCancelled() {
		// A cancelled task reports failure; the session turns this into CANCELLED when it was
		// cancelling.
		step.session.onStepFinished(Boolean.valueOf(false));
	}
}
