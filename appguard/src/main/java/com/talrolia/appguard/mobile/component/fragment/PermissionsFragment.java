/*
 * Shows the permission groups of one package in a list and saves that package's monitor
 * configuration as XML whenever the fragment pauses. The package name arrives through the
 * newInstance arguments, falls back to the saved instance state, and is kept across recreation by
 * onSaveInstanceState. An options menu entry starts RestoreAppActivity for the package, and a
 * RESULT_OK reply closes the hosting activity.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.RestoreAppActivity;
import com.talrolia.appguard.mobile.component.adapter.PermissionGroupAdapter;
import com.talrolia.appguard.mobile.storage.AppFiles;

public class PermissionsFragment extends SherlockListFragment {
    private PermissionGroupAdapter adapter;
    private String packageName;
    
    /**
     * Request code that tags the RestoreAppActivity launch so onActivityResult can tell its reply
     * apart.
     */
    private static final int REQ_RESTORE_APP = 1;
    
    public static PermissionsFragment newInstance(final String packageName) {
    	final Bundle args = new Bundle();
    	args.putString("package_name", packageName);
    	PermissionsFragment pf = new PermissionsFragment();
    	pf.setArguments(args);
    	return pf;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	final Bundle args = getArguments();
    	
    	// Arguments use the key package_name while the saved state uses packageName; each must
    	// match what newInstance and onSaveInstanceState write.
    	this.packageName = args.getString("package_name");
    	
    	// The saved value is read only when the arguments hold no package name.
    	if (null == packageName && null != savedInstanceState) {
    		this.packageName = savedInstanceState.getString("packageName");
    	}
    	
    	setHasOptionsMenu(true);
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.permissions_fragment, container, false);
        // A new adapter is built on every view creation, so onPause writes the configuration of
        // the adapter from the latest view.
        this.adapter = new PermissionGroupAdapter(getActivity(), packageName);
        this.setListAdapter(adapter);
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // A failed write is only printed and does not stop the pause.
        try {
            adapter.getMonitorConfig().write(AppFiles.openXmlOutput(packageName));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("packageName", packageName);
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    	inflater.inflate(R.menu.permissions_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean handled = true;

    	switch (item.getItemId()) {
    	case R.id.menu_restore_app: {
    		final Intent intent = new Intent(getActivity(), RestoreAppActivity.class);
    		intent.putExtra("com.talrolia.appguard.mobile.activity.main.RestoreAppActivity.packageName", packageName);
    		startActivityForResult(intent, REQ_RESTORE_APP);
    		break;
    	}
    	default:
    		// Unrecognized items fall through to the superclass so the host can still handle them.
    		handled = super.onOptionsItemSelected(item);
    	}

    	return handled;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	switch (requestCode) {
    	case REQ_RESTORE_APP: {
    		if (Activity.RESULT_OK == resultCode) {
    			// A successful restore closes the whole hosting activity, not just this fragment.
    			getActivity().finish();
    		}
    		break;
    	}
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
