package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A long press toggles the item's selection.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AppListFragment fragment;

    ItemLongClickListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return fragment.toggleItem((ListView) parent, position);
    }
}
