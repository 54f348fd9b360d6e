package com.talrolia.appguard.mobile.component.preference.permission;

import android.app.Activity;
import android.content.pm.PermissionInfo;

import com.talrolia.appguard.mobile.component.preference.PermissionPreference;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.policy.impl.content.BrowserPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.CalendarPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.ContactsPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.SettingsPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.SmsPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.CameraPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.ModifyAudioSettingsPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.RecordAudioPolicy;
import com.talrolia.appguard.monitor.policy.impl.internet.InternetPolicy;
import com.talrolia.appguard.monitor.policy.impl.location.LocationPolicy;
import com.talrolia.appguard.monitor.policy.impl.location.MockLocationPolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.CallPhonePolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.PhoneStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.phone.SendSmsPolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeNetworkStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeWifiMulticastStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ChangeWifiStatePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.ClearAppCachePolicy;
import com.talrolia.appguard.monitor.policy.impl.system.GetTasksPolicy;
import com.talrolia.appguard.monitor.policy.impl.system.WakeLockPolicy;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Preferences of one permission group: one "disabled" toggle on the guarding policy for each
 * dangerous permission. Subclasses handle some permissions themselves and pass the rest on.
 */
public class PermissionPreferences {

    /**
     * Policy class guarding each permission; permissions no policy guards get no toggle.
     */
    private static final Map POLICIES = new HashMap();

    static {
        POLICIES.put("android.permission.INTERNET", InternetPolicy.class);
        POLICIES.put("android.permission.ACCESS_COARSE_LOCATION", LocationPolicy.class);
        POLICIES.put("android.permission.ACCESS_FINE_LOCATION", LocationPolicy.class);
        POLICIES.put("android.permission.ACCESS_MOCK_LOCATION", MockLocationPolicy.class);
        POLICIES.put("android.permission.CAMERA", CameraPolicy.class);
        POLICIES.put("android.permission.RECORD_AUDIO", RecordAudioPolicy.class);
        POLICIES.put("android.permission.MODIFY_AUDIO_SETTINGS", ModifyAudioSettingsPolicy.class);
        POLICIES.put("android.permission.READ_CONTACTS", ContactsPolicy.class);
        POLICIES.put("android.permission.WRITE_CONTACTS", ContactsPolicy.class);
        POLICIES.put("android.permission.READ_CALL_LOG", ContactsPolicy.class);
        POLICIES.put("android.permission.WRITE_CALL_LOG", ContactsPolicy.class);
        POLICIES.put("android.permission.READ_CALENDAR", CalendarPolicy.class);
        POLICIES.put("android.permission.WRITE_CALENDAR", CalendarPolicy.class);
        POLICIES.put("com.android.browser.permission.READ_HISTORY_BOOKMARKS", BrowserPolicy.class);
        POLICIES.put("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS", BrowserPolicy.class);
        POLICIES.put("android.permission.WRITE_SETTINGS", SettingsPolicy.class);
        POLICIES.put("android.permission.READ_SMS", SmsPolicy.class);
        POLICIES.put("android.permission.WRITE_SMS", SmsPolicy.class);
        POLICIES.put("android.permission.SEND_SMS", SendSmsPolicy.class);
        POLICIES.put("android.permission.CALL_PHONE", CallPhonePolicy.class);
        POLICIES.put("android.permission.READ_PHONE_STATE", PhoneStatePolicy.class);
        POLICIES.put("android.permission.CHANGE_NETWORK_STATE", ChangeNetworkStatePolicy.class);
        POLICIES.put("android.permission.CHANGE_WIFI_MULTICAST_STATE", ChangeWifiMulticastStatePolicy.class);
        POLICIES.put("android.permission.CHANGE_WIFI_STATE", ChangeWifiStatePolicy.class);
        POLICIES.put("android.permission.CLEAR_APP_CACHE", ClearAppCachePolicy.class);
        POLICIES.put("android.permission.GET_TASKS", GetTasksPolicy.class);
        POLICIES.put("android.permission.WAKE_LOCK", WakeLockPolicy.class);
    }

    protected final List preferences = new LinkedList();
    protected final Activity activity;
    /**
     * Set by get() before initPreferences runs.
     */
    protected String packageName;
    private final List permissions;
    private final MonitorConfig config;

    public PermissionPreferences(String title, List permission, MonitorConfig config, Activity callingActivity) {
        this.permissions = permission;
        this.config = config;
        this.activity = callingActivity;
    }

    /**
     * Builds the preferences of one group for a package from the group's PermissionInfo list.
     */
    public static PermissionPreferences get(String pkg, String group, List permissions, MonitorConfig config, Activity activity) {
        PermissionPreferences prefs;
        if ("android.permission-group.NETWORK".equals(group))
            prefs = new NetworkPreferences(group, permissions, config, activity);
        else if ("android.permission-group.PERSONAL_INFO".equals(group))
            prefs = new PersonalInfoPreferences(group, permissions, config, activity);
        else if ("android.permission-group.LOCATION".equals(group))
            prefs = new LocationPreferences(group, permissions, config, activity);
        else if ("android.permission-group.COST_MONEY".equals(group))
            prefs = new CostMoneyPreferences(group, permissions, config, activity);
        else if ("android.permission-group.PHONE_CALLS".equals(group))
            prefs = new PhoneCallsPreferences(group, permissions, config, activity);
        else if ("android.permission-group.MESSAGES".equals(group))
            prefs = new MessagesPreferences(group, permissions, config, activity);
        else if ("android.permission-group.ACCOUNTS".equals(group))
            prefs = new AccountsPreferences(group, permissions, config, activity);
        else if ("android.permission-group.HARDWARE_CONTROLS".equals(group))
            prefs = new HardwareControlsPreferences(group, permissions, config, activity);
        else if ("android.permission-group.STORAGE".equals(group))
            prefs = new StoragePreferences(group, permissions, config, activity);
        else if ("android.permission-group.SYSTEM_TOOLS".equals(group))
            prefs = new SystemToolsPreferences(group, permissions, config, activity);
        else if ("android.permission-group.DEVELOPMENT_TOOLS".equals(group))
            prefs = new DevelopmentToolsPreferences(group, permissions, config, activity);
        else
            prefs = new PermissionPreferences(group, permissions, config, activity);

        prefs.packageName = pkg;
        Set names = new LinkedHashSet();
        for (Object info : permissions)
            names.add(((PermissionInfo) info).name);
        prefs.initPreferences(names);
        return prefs;
    }

    /**
     * Adds a toggle for each permission left in the set.
     */
    public void initPreferences(Set permissions) {
        for (Object permission : permissions) {
            Class policy = (Class) POLICIES.get(permission);
            if (policy != null)
                preferences.add(new PermissionPreference(config, policy, "disabled", (String) permission));
        }
    }

    public boolean hasPermission(String permission) {
        for (Object info : permissions)
            if (((PermissionInfo) info).name.equals(permission))
                return true;
        return false;
    }

    public List getPreferences() {
        return preferences;
    }

    public MonitorConfig getConfig() {
        return config;
    }
}
