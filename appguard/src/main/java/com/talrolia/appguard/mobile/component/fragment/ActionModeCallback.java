package com.talrolia.appguard.mobile.component.fragment;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action mode shown while list items are checked. Closing it clears the selection.
 */
class ActionModeCallback implements ActionMode.Callback {
    final AppListFragment fragment;

    ActionModeCallback(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;
        fragment.getListView().clearChoices();
        fragment.getAdapter().notifyDataSetChanged();
    }
}
