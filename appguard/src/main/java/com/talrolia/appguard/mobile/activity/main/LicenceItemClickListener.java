package com.talrolia.appguard.mobile.activity.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Click listener for the license item list.
 */
class LicenceItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Parent activity.
	 */
	final SoftwareLicencesActivity activity;
	
	/**
	 * Licence list adapter.
	 */
	private final ArrayAdapter adapter;
	
	/**
	 * Creates a new click listener.
	 * 
	 * @param activity Parent activity.
	 * @param adapter List adapter.
	 */
	LicenceItemClickListener(SoftwareLicencesActivity activity,
			ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LicenceItem item = (LicenceItem)adapter.getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(item.name);
		builder.setMessage(item.text);
		builder.create().show();
	}
}
