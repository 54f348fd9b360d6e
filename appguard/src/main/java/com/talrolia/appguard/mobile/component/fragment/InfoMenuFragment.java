/*
 * Supplies the info menu's entries to the MenuFragment base: a help screen, a terms screen and an
 * entry that leads back to the main activity.
 */
package com.talrolia.appguard.mobile.component.fragment;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.HelpActivity;
import com.talrolia.appguard.mobile.activity.main.MainActivity;
import com.talrolia.appguard.mobile.activity.main.TermsOfServiceActivity;

public class InfoMenuFragment extends MenuFragment {

    @SuppressWarnings("rawtypes")
    private static final MenuItem[] menuItems = {
        new MenuItem(HelpActivity.class,
                      R.string.help_title,
                      R.drawable.menu_icon_help,
                      true),
        new MenuItem(TermsOfServiceActivity.class,
                      R.string.tos_title,
                      R.drawable.menu_icon_licences,
                      true),
        new MenuItem(MainActivity.class,
                      R.string.Back,
                      R.drawable.menu_icon_back,
                      false),
    };

    @Override
    @SuppressWarnings("rawtypes")
    protected MenuItem[] getMenuItems() {
        return menuItems;
    }
}
