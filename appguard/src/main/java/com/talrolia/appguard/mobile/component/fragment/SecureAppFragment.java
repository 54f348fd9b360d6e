package com.talrolia.appguard.mobile.component.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.adapter.AppAdapter;
import com.talrolia.appguard.mobile.component.adapter.SectionedAdapter;

/**
 * This fragment displays the list of unsecured apps
 * 
 * 
 */
public class SecureAppFragment extends AppListFragment {

	/**
	 * Create the content view for this fragment <br>
	 * 
	 * 
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The root view and the context and app list fields used below come from AppListFragment.
		final View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		// init the section adapter
		this.sectionedAdapter = new SectionedAdapter(this.context);

		// create app adapters for all kind of apps
		final AppAdapter unsecuredAppAdapter = new AppAdapter(
				this.context, this.unsecuredApps);
		final AppAdapter recentAdapter = new AppAdapter(
				this.context, this.recentlyInstalledApps);
		final AppAdapter runningAdapter = new AppAdapter(
				this.context, this.runningApps);

		// add section for each kind of apps
		this.sectionedAdapter.addSection(R.string.category_running_apps, runningAdapter);
		// Running apps are added first, then recently installed, then all unsecured apps.
		this.sectionedAdapter.addSection(
				R.string.category_recently_installed_apps, recentAdapter);
		this.sectionedAdapter.addSection(R.string.category_all_unsecured_apps,
				unsecuredAppAdapter);

		// now display all of these
		this.listView = (ListView) rootView.findViewById(R.id.apps);
		this.listView.setAdapter(this.sectionedAdapter);

		// add on item click listener to list
		this.listView.setOnItemClickListener(new AppItemClickListener(this));

		// This text is shown when the list has no apps to display.
		this.emptyView = (TextView) rootView.findViewById(android.R.id.empty);
		this.emptyView.setText(R.string.no_unsecured_apps);

		// finally, return the view
		return rootView;
	}

	/**
	 * Load all apps in background
	 */
	@Override
	protected void loadApps() {

		// Apps are loaded in a background task, so this method returns before the lists are
		// filled.
		new LoadSecureAppsTask(this, this).execute();
	}
}
