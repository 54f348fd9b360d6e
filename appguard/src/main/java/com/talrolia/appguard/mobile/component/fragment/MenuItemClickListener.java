package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Forwards a tapped menu row to the host activity as the MenuItem at that position.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MenuFragment fragment;
    private final ArrayAdapter adapter;

    MenuItemClickListener(MenuFragment fragment, ArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * The host activity must implement MenuItemSelectListener, or the cast throws
     * ClassCastException. i indexes this adapter, so it must be the adapter backing the list.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // get the selected item and delegate to activity
        MenuItem item = (MenuItem) adapter.getItem(i);
        ((MenuItemSelectListener) fragment.getActivity()).onItemSelected(item);
    }
}
