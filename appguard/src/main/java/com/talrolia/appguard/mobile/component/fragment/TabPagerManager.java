package com.talrolia.appguard.mobile.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the action bar tabs and the pages of a view pager in step.
 */
public class TabPagerManager extends FragmentPagerAdapter implements ActionBar.TabListener,
        ViewPager.OnPageChangeListener {
    private final SherlockFragmentActivity activity;
    private final ViewPager pager;
    @SuppressWarnings("rawtypes")
    private final List<Class> fragments = new ArrayList<Class>();
    private final List<Bundle> arguments = new ArrayList<Bundle>();

    public TabPagerManager(SherlockFragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.pager = pager;
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    /**
     * Adds a tab whose page shows a new instance of the given fragment class.
     */
    @SuppressWarnings("rawtypes")
    public void addTab(ActionBar.Tab tab, Class fragment, Bundle args) {
        fragments.add(fragment);
        arguments.add(args);
        notifyDataSetChanged();
        activity.getSupportActionBar().addTab(tab.setTabListener(this));
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(activity, fragments.get(position).getName(),
                arguments.get(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onPageSelected(int position) {
        activity.getSupportActionBar().setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
