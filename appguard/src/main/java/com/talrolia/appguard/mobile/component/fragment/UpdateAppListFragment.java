/*
 * Lists installed apps from AppListLoader in three sections (security, compatibility and
 * application updates), each row an UpdateSession, and runs the sessions the user starts one at a
 * time. Clicking an idle, cancelled or failed session calls finish on it and appends it to
 * pendingItems, while clicking a running one cancels it. Only the queue head is active:
 * processQueue asks it for its next step and drops it once it reports none. Activity results go to
 * the head first, and destroying the fragment releases every queued session.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockListFragment;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.AppListLoader;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.component.adapter.CompositeAdapter;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.update.TaskHost;
import com.talrolia.appguard.mobile.update.UpdateSession;
import com.talrolia.appguard.mobile.update.ValidationState;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdateAppListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks, TaskHost {

    /**
     * Backing lists of the three section adapters; they are changed in place and shown after
     * notifyDataSetChanged.
     */
    private List securityUpdates;
    private List compatibilityUpdates;
    private List applicationUpdates;
    
    /**
     * Sessions waiting to run, in click order; the head is the one driving activities and
     * receiving their results.
     */
    private Queue pendingItems;

    @Override
    public ListAdapter getListAdapter() {
        return getSectionAdapter();
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object packages) {
        showResults(loader, (List) packages);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.pendingItems = new ConcurrentLinkedQueue();
        
        securityUpdates = new LinkedList();
        compatibilityUpdates = new LinkedList();
        applicationUpdates = new LinkedList();

        final UpdateItemAdapter securityAdapter = new UpdateItemAdapter(getActivity(), R.layout.app_item_update, securityUpdates);
        final UpdateItemAdapter compatibilityAdapter = new UpdateItemAdapter(getActivity(), R.layout.app_item_update, compatibilityUpdates);
        final UpdateItemAdapter applicationAdapter = new UpdateItemAdapter(getActivity(), R.layout.app_item_update, applicationUpdates);

        final CompositeAdapter sectionAdapter = new CompositeAdapter(getActivity());
        // Sections appear in this order, so security updates come first in the list.
        sectionAdapter.addSection("AppGuard Security Updates", securityAdapter);
        sectionAdapter.addSection("AppGuard Compatibility Updates", compatibilityAdapter);
        sectionAdapter.addSection("Application Updates", applicationAdapter);

        setListAdapter(sectionAdapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; onCreateLoader ignores both and builds an AppListLoader.
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Releases each queued session, head included, leaving the queue empty.
        synchronized (pendingItems) {
            UpdateSession session;
            while (null != (session = (UpdateSession) pendingItems.poll())) {
                session.release();
            }
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the head session can claim a result; if it declines or the queue is empty, the
        // superclass gets it.
        final UpdateSession session = (UpdateSession) pendingItems.peek();
        if ((null == session) || (!session.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Object obj = l.getItemAtPosition(position);
        l.setItemChecked(position, false);
        
        if (obj instanceof UpdateSession) {
            final UpdateSession session = (UpdateSession) obj;

            final ValidationState state = session.getState();
            
            // A startable session is finished, queued, and started at once if it became the head,
            // which happens when the queue was empty before.
            if ((ValidationState.NONE == state) || (ValidationState.CANCELLED == state) || (ValidationState.ERROR == state)) {
                session.finish();
                pendingItems.add(session);
                if (session.equals(pendingItems.peek())) {
                    processQueue();
                }
            }
            else if ((ValidationState.CANCELLING == state) || (ValidationState.FINISHED == state)) {
                // don't touch
            }
            else {
                // Any other state counts as running and is cancelled; clicks on CANCELLING or
                // FINISHED sessions are ignored.
                session.cancel();
            }
            
            getSectionAdapter().notifyDataSetChanged();
        }
    }
    
    public BaseAdapter getSectionAdapter() {
        return (BaseAdapter) super.getListAdapter();
    }

    private void setLoading(final boolean loading) {
        final View view = this.getView();
        if (null != view) {
            final ViewSwitcher sw = (ViewSwitcher) view.findViewById(R.id.loadingSwitcher);
            // Child 0 is the loading view and child 1 the list; nothing happens before the view
            // exists.
            sw.setDisplayedChild(loading ? 0 : 1);
        }
    }
    
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        return new AppListLoader(getActivity(), 4);
    }
    
    public void showResults(final Loader loader, final List results) {
        setLoading(false);
        populateSections(results);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // After a reset, every package from the next load counts as new and gets a fresh session.
        securityUpdates.clear();
        compatibilityUpdates.clear();
        applicationUpdates.clear();
    }

    private void populateSections(final List packages) {
        // Gathers every existing session so that a reload refreshes them rather than adding
        // duplicates.
        final List sessions = new LinkedList();
        sessions.addAll(securityUpdates);
        sessions.addAll(compatibilityUpdates);
        sessions.addAll(applicationUpdates);
        
        final List newPackages = new LinkedList();
        
        for (final PackageInfo pi : (List<PackageInfo>) packages) {
            boolean isNew = true;
            
            for (final UpdateSession session : (List<UpdateSession>) sessions) {
                // A name match updates that session's installed PackageInfo and marks the package
                // as not new; for example, reloading an unchanged list creates no sessions.
                if (session.getInstalledPackage().packageName.equals(pi.packageName)) {
                    isNew = false;
                    session.setInstalledPackage(pi);
                }
            }
            
            if (isNew) {
                newPackages.add(pi);
            }
        }
        
        for (final PackageInfo pi : (List<PackageInfo>) newPackages) {
            // The first match decides the section: needing a monitor update wins over being not
            // excluded, and packages matching neither become application updates only when a newer
            // update file exists.
            if (ApplicationManager.needsMonitorUpdate(pi)) {
                final UpdateSession session = UpdateSession.create(this, pi, resolveBackupFile(pi));
                securityUpdates.add(session);
            }
            else if (ApplicationManager.isNotExcluded(pi)) {
                final UpdateSession session = UpdateSession.create(this, pi, resolveBackupFile(pi));
                compatibilityUpdates.add(session);
            }
            else {
                final File update = AppFiles.findNewerUpdate(pi);
                if (null != update) {
                    final UpdateSession session = UpdateSession.create(this, pi, update);
                    applicationUpdates.add(session);
                }
            }
        }
        
        getSectionAdapter().notifyDataSetChanged();
    }
    
    /**
     * Prefers a newer update file, else the stored APK if it exists, else null; with no update and
     * no stored APK the session gets null.
     */
    private File resolveBackupFile(final PackageInfo pi) {
        File file = AppFiles.apkFile(pi.packageName);
        final File update = AppFiles.findNewerUpdate(pi);
        if (null != update) {
            file = update;
        } else if (!file.exists()) {
            file = null;
        }
        return file;
    }

    @Override
    public void showMessage(int progress, int max, String unit) {
        
    }

    @Override
    public Context getContext() {
        // The TaskHost context is the hosting activity, which is null while the fragment is
        // detached.
        return this.getActivity();
    }

    @Override
    public void finish() {
        processQueue();
    }
    
    private void processQueue() {
        // Stops at the first head whose startNextStep() returns true. Heads returning false are
        // dropped from the queue.
        for (UpdateSession session; null != (session = (UpdateSession) pendingItems.peek()); ) {
            if (session.startNextStep()) {
                break;
            }
            else {
                pendingItems.poll();
            }
        }
        
        // The adapter is refreshed even when the queue is empty, so the rows show each session's
        // latest state.
        getSectionAdapter().notifyDataSetChanged();
    }
}
