/*
 * Lists packages loaded in the background and hands a tapped package to the subclass. onCreate
 * builds the adapter over one list, which later loads clear and refill. onActivityCreated starts
 * loader 0, whose AppListLoader takes its flags from the fragment arguments. onLoadFinished copies
 * the loader's result into that list and switches away from the loading view. If a subclass
 * supplies an action mode callback, rows become checkable: the mode opens on the first checked row
 * and closes when none remain.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.AppListLoader;
import com.talrolia.appguard.mobile.component.adapter.PackageListAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class AppListFragment extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks {

    // Extras:
    public static final String EXTRA_FLAGS = "AppListFragment.extras.flags";

    // Items shown by the adapter.
    private List items;

    /**
     * Called only for taps made outside the action mode on a row that holds a PackageInfo.
     */
    protected abstract void onPackageSelected(PackageInfo pkg);

    /**
     * Non-null only while the multi-select mode is open; updateActionMode opens it and resets it
     * to null.
     */
    protected ActionMode actionMode;

    @Override
    public ListAdapter getListAdapter() {
        return getAdapter();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showItems(loader, (List) data);
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        items = new LinkedList();
        // The adapter must exist before any load finishes, because showItems notifies it.
        setListAdapter(createAdapter(items));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id and the null bundle are ignored by onCreateLoader, which reads the flags from the
        // fragment arguments instead.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checking rows is enabled only when a subclass returns a callback; the base returns null,
        // so plain lists keep single taps.
        if (createActionModeCallback() != null) {
            ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setItemsCanFocus(false);
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
    }

    protected PackageListAdapter createAdapter(List items) {
        return new PackageListAdapter(getActivity(),
                                      R.layout.app_item,
                                      items);
    }

    public PackageListAdapter getAdapter() {
        // Calls the superclass getter directly, because calling getListAdapter here would loop
        // back through the override.
        return (PackageListAdapter) super.getListAdapter();
    }

    protected int getFlags() {
        return getArguments().getInt(EXTRA_FLAGS);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (actionMode != null) {
            updateActionMode(listView);
        } else {
            Object item = listView.getItemAtPosition(position);
            // Outside the action mode a tap must not leave a checked row, so the row is unchecked
            // before the package is handed on; rows that are not PackageInfo are ignored.
            listView.setItemChecked(position, false);
            if (item instanceof PackageInfo) {
                onPackageSelected((PackageInfo) item);
            }
        }
    }

    /**
     * Flips one row's check, then opens, refreshes or closes the mode to match; it always returns
     * true.
     */
    boolean toggleItem(ListView listView, int position) {
        listView.setItemChecked(position, !listView.isItemChecked(position));
        updateActionMode(listView);
        return true;
    }

    private void showLoading(boolean showLoading) {
        View root = getView();
        if (root != null) {
            ViewSwitcher loadingSwitcher = (ViewSwitcher) root.findViewById(R.id.loadingSwitcher);
            // Child 0 is shown while loading and child 1 afterwards; if the view is already gone,
            // nothing happens.
            loadingSwitcher.setDisplayedChild(showLoading ? 0 : 1);
        }
    }

    private void updateActionMode(ListView listView) {
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        boolean any = false;
        // The checked array can keep false entries for rows that were unchecked, so its size alone
        // proves nothing; the loop looks for a true value.
        for(int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                any = true;
                break;
            }
        }
        if (any) {
            if (actionMode == null) {
                // Started only once; later selection changes just invalidate it so it can rebuild
                // its menu.
                actionMode = getSherlockActivity().startActionMode(createActionModeCallback());
            }
            actionMode.invalidate();
        } else if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    protected ActionMode.Callback createActionModeCallback() {
        return null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        return new AppListLoader(getActivity(),
                                 getFlags());
    }

    public void showItems(Loader loader, List items) {
        showLoading(false);
        // Filled in place rather than replaced, because the adapter was created over this list
        // object.
        this.items.clear();
        this.items.addAll(items);
        // Notify that the data changed.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clear adapter data.
        items.clear();
    }
}
