/*
 * A checkbox preference titled by an Android permission. The title starts as the raw permission
 * name and is replaced by the system's readable label the first time a view is built.
 */
package com.talrolia.appguard.mobile.component.preference;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrolia.appguard.monitor.MonitorConfig;

public class PermissionPreference extends CheckBoxPreference {
    private String permission;
    public PermissionPreference(MonitorConfig config, Class policy, String key, String permission) {
        super(permission, config, policy, key);
        this.permission = permission;
    }

    @Override
    public View getView(LayoutInflater inflater, int position, ViewGroup parent) {
        if (permission != null) {
            try {
                PackageManager pm = parent.getContext().getPackageManager();
                setTitle(pm.getPermissionInfo(permission, 0).loadLabel(pm).toString());
                // Clearing the name marks the lookup as done, so later getView calls skip it;
                // after a failed lookup the name stays set and the lookup is retried next time.
                permission = null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return super.getView(inflater, position, parent);
    }
}
