/*
 * Watches the log adapter and, on each change, shows the fragment's empty view when there are no
 * rows. Otherwise it shows the list and selects its last position.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ResourceCursorAdapter;

class LogDataObserver extends DataSetObserver {
    final LogFragment fragment;
    private final ResourceCursorAdapter adapter;

    LogDataObserver(LogFragment fragment, ResourceCursorAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // With 10 rows the selection is position 9, which LogCursorAdapter's reversal maps to
        // cursor row 0.
        if (adapter.getCount() < 1) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        } else {
            // show the last line of the list
            fragment.listView.setSelection(adapter.getCount() - 1);
            fragment.emptyView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        }
    }
}
