/*
 * One step of DatabaseUpdateTask: it logs, then calls secureAll on the ApplicationManager obtained
 * with the task's application context.
 */
package com.talrolia.appguard.mobile;

import android.util.Log;

import com.talrolia.appguard.mobile.apps.ApplicationManager;

class UpdateRunnable implements Runnable {

	final DatabaseUpdateTask task;

	UpdateRunnable(DatabaseUpdateTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Log.d("DatabaseUpdateTask", "Refreshing application database...");
		ApplicationManager.getInstance(task.context).secureAll();
	}
}
