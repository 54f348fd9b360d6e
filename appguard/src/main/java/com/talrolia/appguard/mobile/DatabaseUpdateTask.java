/*
 * Runs a fixed list of update runnables one after another on the AsyncTask background thread, and
 * stops early once the task is cancelled.
 */
package com.talrolia.appguard.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

class DatabaseUpdateTask extends AsyncTask<Void, Void, Void> {

	Context context;
	public DatabaseUpdateTask(Context context) {
		// Keeps only the application context, which UpdateRunnable reads through the task.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Runnable[] updateTasks = new Runnable[] {
			new UpdateRunnable(this),
		};
		for (int i=0; i<updateTasks.length && !isCancelled(); i++) {
			Runnable task = updateTasks[i];
			try {
				task.run();
			} catch (Exception e) {
				Log.w("DatabaseUpdateTask", "Error while executing update task", e);
			}
		}
		return null;
	}
}
