package com.talrolia.appguard.mobile.activity.main;

import android.support.v4.view.ViewPager;

/**
 * Listener for page changes in the management view.
 */
class ManagementPageListener implements ViewPager.OnPageChangeListener {
	/**
	 * Main activity containing this listener.
	 */
	final ManagementActivity activity;
	
	/**
	 * Creates a new page listener.
	 * 
	 * @param activity The main activity.
	 */
	ManagementPageListener(ManagementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageSelected(int i) {
        activity.indicator.onPageSelected(i);
    }
    
	@Override
    public void onPageScrolled(int i, float f, int j) {
        activity.indicator.onPageScrolled(i, f, j);
    }
    
	@Override
    public void onPageScrollStateChanged(int i) {
        activity.indicator.onPageScrollStateChanged(i);
    }
}
