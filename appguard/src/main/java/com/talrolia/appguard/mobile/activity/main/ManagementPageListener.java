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
	public void onPageSelected(int position) {
        activity.indicator.onPageSelected(position);
    }
    
	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    
	@Override
    public void onPageScrollStateChanged(int state) {
        activity.indicator.onPageScrollStateChanged(state);
    }
}
