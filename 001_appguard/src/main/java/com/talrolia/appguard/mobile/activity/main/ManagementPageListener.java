package com.talrolia.appguard.mobile.activity.main;

import android.support.v4.view.bc;

/**
 * Listener for page changes in the management view.
 */
class ManagementPageListener implements bc {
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
	public void a(int i) {
        activity.indicator.a(i);
    }
    
	@Override
    public void a(int i, float f, int j) {
        activity.indicator.a(i, f, j);
    }
    
	@Override
    public void b(int i) {
        activity.indicator.b(i);
    }
}
