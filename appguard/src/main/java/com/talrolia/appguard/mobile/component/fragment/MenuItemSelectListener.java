package com.talrolia.appguard.mobile.component.fragment;

/**
 * A callback interface that all activities containing this fragment must implement, in order to
 * receive event callbacks. The selected menu item is passed as parameter.
 */
public interface MenuItemSelectListener {
    /**
     * Called with the menu item the user clicked in the list.
     */
    void onItemSelected(MenuItem item);
}
