package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.TabPagerManager;

/**
 * Activity including a tab controller.
 */
public abstract class TabbedActivity extends SherlockFragmentActivity {
	/**
	 * Tab controller.
	 */
	protected TabPagerManager tabController;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create view pager
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.pager);
		setContentView(pager);
		
		// Add tab controller
		tabController = new TabPagerManager(this, pager);
		
		// Set action bar properties
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	/**
	 * Restore the active tab.
	 * 
	 * @param savedInstanceState Instance state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(
					"tab", 0));
	}

	/**
	 * Creates a tab that will be hooked to the tab controller.
	 * 
	 * @param text Tab label.
	 * @param fragment Associated fragment.
	 * @param args Fragment arguments.
	 */
	@SuppressWarnings("rawtypes")
	protected void addTab(int text, Class fragment, Bundle args) {
		ActionBar actionBar = getSupportActionBar();
		tabController.addTab(actionBar.newTab().setText(text),
				fragment, args);
	}

	/**
	 * Save the active tab in the given instance state.
	 * 
	 * @param outState State being serialized.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * Up in the action bar closes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
