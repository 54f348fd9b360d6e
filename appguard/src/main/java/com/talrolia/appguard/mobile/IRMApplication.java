/*
 * Sets up the process at start: it loads the default settings, configures ACRA crash reporting
 * from the "acra.enable" preference, prepares the app files, schedules the update alarm and starts
 * a background database refresh. ACRA is set up before super.onCreate, so reporting is already in
 * place for the rest of startup. A debuggable build is pointed at a separate report form URI.
 */
package com.talrolia.appguard.mobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.updater.AlarmReceiver;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.ACRAConfiguration;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",
        formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY",
        resDialogText = R.string.crash_dialog_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifText = R.string.crash_notif_text,
        resToastText = R.string.crash_toast_text,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resNotifTitle = R.string.crash_notif_title,
        resNotifIcon = R.drawable.icon_notification,
        mode = ReportingInteractionMode.NOTIFICATION)
public class IRMApplication extends Application {

	private DatabaseUpdateTask updateTask;
	
	@Override
	public void onCreate() {
		// The true argument makes the defaults in R.xml.settings be read again on each start,
		// without overwriting values the user has already set.
		PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.settings, true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// use ACRA to report crashes
		try {
			ACRA.init(this);

			// Reporting stays off unless the user has turned on "acra.enable", which defaults to
			// false.
			ACRA.getErrorReporter().setEnabled(prefs.getBoolean("acra.enable",
					false));

			// if we're in debug mode, report to a separate endpoint
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);

				// For a debuggable package, the form URI in the global ACRA configuration is
				// replaced and the configuration is stored back.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					ACRAConfiguration acraConfig = ACRA.getConfig();
					acraConfig.setFormUri("http://www.bugsense.com/api/acra?api_key=YOUR_DEBUG_API_KEY");
					ACRA.setConfig(acraConfig);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// this should never happen
			}

		} catch (IllegalStateException e) {
			// A failure while setting up ACRA is logged, and startup goes on with the remaining
			// steps.
			Log.e("IRMApplication", "Error while initializing ACRA", e);
		}

		super.onCreate();

		AppFiles.init(this);

		// "update_check" is stored as a string and parsed into a long, with -1 passed when it is
		// unset; a non-numeric value throws NumberFormatException here.
		AlarmReceiver.schedule(this, Long.parseLong(prefs.getString(
				"update_check", "-1")));
		updateTask = new DatabaseUpdateTask(this);
		// Starts the refresh off the main thread; the field keeps a reference to the running task.
		updateTask.execute();
	}
	
	
}
