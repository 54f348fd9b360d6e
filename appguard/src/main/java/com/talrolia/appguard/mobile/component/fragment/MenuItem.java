/*
 * Menu entry holding a title, a left icon, an optional right arrow icon and two target classes, of
 * which getTargetClass picks one by the running platform version.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.os.Build;

import com.talrolia.appguard.mobile.R;

/**
 * Represents a main menu item.
 */
public class MenuItem {
    private final Class platformClass;
    private final Class legacyClass;
    final int titleId;
    final int leftIconId;
    final int rightIconId;

    /**
     * Legacy means an API level below Honeycomb, which is level 11.
     */
    public static boolean isLegacyPlatform() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public MenuItem(Class platformClass,
                    Class legacyClass,
                    int titleId,
                    int leftIconId,
                    boolean enableRightIcon) {
        this.platformClass = platformClass;
        this.legacyClass = legacyClass;
        this.titleId = titleId;
        this.leftIconId = leftIconId;
        // A right icon id of 0 means no drawable when MenuItemAdapter sets the compound drawables.
        this.rightIconId = enableRightIcon ? R.drawable.right_arrow_icon : 0;
    }

    public MenuItem(Class targetClass,
                    int titleId,
                    int leftIconId,
                    boolean enableRightIcon) {
        // One class serves both platforms, so getTargetClass returns it on any API level.
        this(targetClass, targetClass, titleId, leftIconId, enableRightIcon);
    }

    public Class getTargetClass() {
        return MenuItem.isLegacyPlatform() ? legacyClass : platformClass;
    }
}
