/*
 * Supplies the management screen's pager with two fragments, a permissions page and a log page,
 * both built once for the activity's package name. The pager asks getCount for the page total,
 * getItem for each page and getPageTitle for its label, so all three must agree on the same order.
 */
package com.talrolia.appguard.mobile.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.LogFragment;
import com.talrolia.appguard.mobile.component.fragment.PageTitleProvider;
import com.talrolia.appguard.mobile.component.fragment.PermissionsFragment;

/**
 * Pager for the management screen.
 */
class ManagementPagerAdapter extends FragmentPagerAdapter implements PageTitleProvider {
	/**
	 * Fragments to be shown on the pager.
	 */
	private final Fragment pages[];
	
	/**
	 * Parent activity.
	 */
	final ManagementActivity activity;
	
	/**
	 * Creates the pager.
	 * 
	 * @param activity Management activity.
	 * @param fm Fragment manager.
	 */
	public ManagementPagerAdapter(ManagementActivity activity, FragmentManager fm) {
		super(fm);
		
		this.activity = activity;
        
        // Index 0 is the permissions page and index 1 the log page; getPageTitle relies on this
        // order, giving the log title to any position other than 0.
        pages = new Fragment[] { PermissionsFragment.newInstance(activity.packageName),
        		LogFragment.newInstance(activity.packageName) };
	}
	
    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

	@Override
	public String getPageTitle(int position) {
		return position == 0 ? activity.getString(R.string.permissions_title) :
			activity.getString(R.string.log_title);
	}
}
