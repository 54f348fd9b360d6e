package com.talrolia.appguard.mobile.activity.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.fragment.PagerIndicator;

/**
 * Shows the permissions and the log of one secured app on two pages.
 */
public class ManagementActivity extends SherlockFragmentActivity {
	String packageName;
	ViewPager pager;
	ManagementPagerAdapter pagerAdapter;
	PagerIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.management_activity);

		packageName = getIntent().getStringExtra(
				"com.talrolia.appguard.mobile.activity.main.ManagementActivity.packageName");

		pagerAdapter = new ManagementPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ManagementPageListener(this));

		indicator = (PagerIndicator) findViewById(R.id.indicator);
		indicator.setup(pagerAdapter, pagerAdapter.getCount(), new PagerNavigationListener(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
