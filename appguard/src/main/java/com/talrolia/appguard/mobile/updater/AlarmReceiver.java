package com.talrolia.appguard.mobile.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Receiver for implementing automatic update as a background task.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    // class members
    private static PendingIntent pendingIntent = null;

    // public methods

    /**
     * Sets a repeating intent to scheduler for the updater service.
     *
     * @param context Calling context
     * @param intervalSec Interval in <b>seconds</b>
     */
    public static void schedule(Context context, long intervalSec) {
        // The pending intent is created once and kept, so cancel cancels the same alarm that was
        // scheduled.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // 3600 seconds gives 3,600,000 ms. A negative interval cancels instead of scheduling, and
        // zero is passed through unchanged.
        long intervalMs = intervalSec * 1000;
        if (intervalMs >= 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first firing is immediate. ELAPSED_REALTIME alarms don't wake the device from
            // sleep.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    intervalMs, pendingIntent);
        } else {
            cancel(context);
        }
    }

    /**
     * Cancels the pending intent for automatic update checking.
     *
     * @param context Calling context
     */
    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // In a new process, the alarm an earlier one scheduled is found by its intent.
        PendingIntent scheduled = pendingIntent != null ? pendingIntent : PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (scheduled != null) {
            alarmManager.cancel(scheduled);
        }
    }

    // from BroadcastReceiver

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver only starts UpdateService; the check itself runs on that service's worker
        // thread.
        Intent serviceIntent = new Intent(context, UpdateService.class);
        context.startService(serviceIntent);
    }
}
