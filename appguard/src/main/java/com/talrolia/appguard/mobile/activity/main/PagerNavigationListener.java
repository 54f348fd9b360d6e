/*
 * Moves the management pager one page forward or back on navigation callbacks, reading the current
 * page from the activity's indicator and clamping the target to the adapter's range.
 */
package com.talrolia.appguard.mobile.activity.main;

import android.view.View;

import com.talrolia.appguard.mobile.component.fragment.PagerNavigationCallbacks;

/**
 * Listens to pager navigation events.
 */
class PagerNavigationListener implements PagerNavigationCallbacks {
	/**
	 * Main activity.
	 */
	final ManagementActivity activity;
	
	/**
	 * Creates a new listener.
	 * 
	 * @param activity Management activity.
	 */
	PagerNavigationListener(ManagementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onNext(View v) {
		// With two pages and the indicator at position 1, min(1, 2) keeps the pager on page 1.
		activity.pager.setCurrentItem(Math.min(
				activity.pagerAdapter.getCount() - 1,
				activity.indicator.getCurrentPosition() + 1));
	}
    
	@Override
	public void onPrevious(View v) {
		activity.pager.setCurrentItem(Math.max(
				0, activity.indicator.getCurrentPosition() - 1));
	}
	
	@Override
	public void onCenterClick(View v) {}
}
