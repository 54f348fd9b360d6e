/*
 * Holds no state or overrides of its own; its constructor forwards the title, permissions, config
 * and activity to PermissionPreferences.
 */
package com.talrolia.appguard.mobile.component.preference.permission;

import android.app.Activity;

import com.talrolia.appguard.monitor.MonitorConfig;

import java.util.List;

public class HardwareControlsPreferences extends PermissionPreferences {

    public HardwareControlsPreferences(String title, List permission, MonitorConfig config, Activity callingActivity) {
        super(title, permission, config, callingActivity);
    }
}
