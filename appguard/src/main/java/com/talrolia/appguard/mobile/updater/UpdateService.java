/*
 * Runs one update check per start intent on a worker thread, started here by AlarmReceiver. The
 * fetched version is compared with the installed versionName. A newer version posts a notification
 * that opens UpdateActivity; otherwise any earlier notification with the same tag and id is
 * cancelled. A failed fetch or a missing own package leaves the status bar as it was.
 */
package com.talrolia.appguard.mobile.updater;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talrolia.appguard.mobile.R;

/**
 * Simple {@link android.app.IntentService} implementation for fetching pending updates on
 * AppGuard and notifying them in status bar.
 *
 */
public class UpdateService extends IntentService {

	/**
	 * Constructor.
	 */
	public UpdateService() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("UpdaterService");
	}

	// from IntentService

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// fetch the latest version of AppGuard (if exists) for updating
		UpdateUtils.UpdateInfo updateInfo = UpdateUtils.fetchUpdateInfo();
		// A failed fetch returns early, so a notification from an earlier check stays shown.
		if (updateInfo == null) {
			return;
		}

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

			NotificationManager notificationMgr = (NotificationManager)
					getSystemService(Context.NOTIFICATION_SERVICE);

			if (updateInfo.isNewerThan(info.versionName)) {
				// app is out of date, show notification
				Intent notificationIntent = new Intent(this, UpdateActivity.class);
				// The activity is launched from the notification, outside any existing task, so a
				// new task is needed.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0
				// instead of reusing it.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

				// build the notification
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				// Tapping the notification also dismisses it.
				builder.setAutoCancel(true);
				builder.setSmallIcon(R.drawable.icon_notification);
				builder.setTicker(getString(R.string.update_appguard_notification_ticker, updateInfo.version));
				builder.setContentTitle(getString(R.string.update_appguard_notification_title));
				builder.setContentText(getString(R.string.update_appguard_notification_text, updateInfo.version));
				builder.setContentInfo(getString(R.string.update_appguard_notification_subtext));
				builder.setLargeIcon(largeIcon);
				builder.setContentIntent(pendingIntent);

				Notification notif = builder.getNotification();

				// The tag and id 1 must match the cancel call below, so a later check that finds
				// no newer version removes this notification.
				notificationMgr.notify("AppGuardUpdateNotification", 1, notif);
			} else {
				// no update is needed, cancel any pending notification
				notificationMgr.cancel("AppGuardUpdateNotification", 1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
	}
}
