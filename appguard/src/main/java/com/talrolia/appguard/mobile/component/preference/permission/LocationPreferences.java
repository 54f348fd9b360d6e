/*
 * Builds the location rows as two separate checkboxes on the location policy, one for coarse and
 * one for fine location, then hands the remaining permissions to the inherited builder. When
 * hasPermission reports only one of the two permissions, toggling that row also writes the other
 * key, so the policy's coarse and fine flags stay equal.
 */
package com.talrolia.appguard.mobile.component.preference.permission;

import android.app.Activity;

import com.talrolia.appguard.mobile.component.preference.PermissionPreference;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.policy.impl.location.LocationPolicy;

import java.util.List;
import java.util.Set;

public class LocationPreferences extends PermissionPreferences {

    public LocationPreferences(String title, List permission, MonitorConfig config, Activity callingActivity) {
        super(title, permission, config, callingActivity);
    }

    @Override
    public void initPreferences(Set permissions) {
        if (hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            preferences.add(new PermissionPreference(
                    getConfig(),
                    LocationPolicy.class,
                    "coarseAllowed",
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) {
                @Override
                protected void onValueChanged(boolean newValue) {
                    // Only when fine location is not held: keeps fineAllowed in step with this
                    // row, since there is no fine row to set it.
                    if (!LocationPreferences.this.hasPermission("android.permission.ACCESS_FINE_LOCATION"))
                        getPolicyConfig().put("fineAllowed", newValue);
                }
            });
            // Taken out of the set that is later passed to super.initPreferences.
            permissions.remove(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            preferences.add(new PermissionPreference(
                    getConfig(),
                    LocationPolicy.class,
                    "fineAllowed",
                    android.Manifest.permission.ACCESS_FINE_LOCATION) {
                @Override
                protected void onValueChanged(boolean newValue) {
                    // Mirrors the coarse case: without a coarse row, this row also sets
                    // coarseAllowed.
                    if (!LocationPreferences.this.hasPermission("android.permission.ACCESS_COARSE_LOCATION"))
                        getPolicyConfig().put("coarseAllowed", newValue);
                }
            });
            permissions.remove(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Runs last, with the set already stripped of the location permissions handled above.
        super.initPreferences(permissions);
    }
}
