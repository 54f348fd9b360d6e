/*
 * Dialog button listener that stores the chosen log levels in shared preferences under log_levels
 * and then reloads the fragment's log.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SaveLogLevelsClickListener implements DialogInterface.OnClickListener {
    final LogFragment fragment;
    private final SharedPreferences preferences;
    private final boolean[] levels;

    SaveLogLevelsClickListener(LogFragment fragment, SharedPreferences preferences, boolean[] levels) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.levels = levels;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // commit writes synchronously, so the new levels are stored before reloadLog runs.
        // formatLevels turns the array into the stored string.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("log_levels", LogFragment.formatLevels(levels));
        editor.commit();
        fragment.reloadLog();
    }
}
