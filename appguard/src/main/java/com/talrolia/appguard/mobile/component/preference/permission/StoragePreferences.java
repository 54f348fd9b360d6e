/*
 * Declares nothing beyond a constructor that passes every argument unchanged to
 * PermissionPreferences, which builds all its rows.
 */
package com.talrolia.appguard.mobile.component.preference.permission;

import android.app.Activity;

import com.talrolia.appguard.monitor.MonitorConfig;

import java.util.List;

public class StoragePreferences extends PermissionPreferences {

    public StoragePreferences(String title, List permission, MonitorConfig config, Activity callingActivity) {
        super(title, permission, config, callingActivity);
    }
}
