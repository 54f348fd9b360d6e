/*
 * Supplies the main menu's four entries to the MenuFragment base: securing a new app, managing
 * apps, settings and info.
 */
package com.talrolia.appguard.mobile.component.fragment;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.InfoActivity;
import com.talrolia.appguard.mobile.activity.main.ManageAppsActivity;
import com.talrolia.appguard.mobile.activity.main.SecureAppActivity;
import com.talrolia.appguard.mobile.activity.main.SettingsActivity;
import com.talrolia.appguard.mobile.activity.main.SettingsPreHoneycombActivity;

public class MainMenuFragment extends MenuFragment {

    /**
     * Static and shared by all instances; getMenuItems returns this same array. The settings entry
     * alone uses the MenuItem constructor that takes two activity classes.
     */
    @SuppressWarnings("rawtypes")
    private static final MenuItem[] menuItems = {
        new MenuItem(SecureAppActivity.class,
                      R.string.main_secure_new_app,
                      R.drawable.menu_icon_secure_app,
                      true),
        new MenuItem(ManageAppsActivity.class,
                      R.string.main_manage_apps,
                      R.drawable.menu_icon_manage,
                      true),
        new MenuItem(SettingsActivity.class,
                      SettingsPreHoneycombActivity.class,
                      R.string.main_settings,
                      R.drawable.menu_icon_settings,
                      true),
        new MenuItem(InfoActivity.class,
                      R.string.main_info,
                      R.drawable.menu_icon_help,
                      true),
    };

    @Override
    @SuppressWarnings("rawtypes")
    protected MenuItem[] getMenuItems() {
        return menuItems;
    }
}
