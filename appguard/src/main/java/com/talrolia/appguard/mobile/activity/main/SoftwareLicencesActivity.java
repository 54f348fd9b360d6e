package com.talrolia.appguard.mobile.activity.main;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.talrolia.appguard.mobile.R;

/**
 * Lists the libraries used; tapping one shows its licence.
 */
public class SoftwareLicencesActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] names = getResources().getStringArray(R.array.licence_names);
		String[] texts = getResources().getStringArray(R.array.licence_texts);
		ArrayAdapter<LicenceItem> adapter = new ArrayAdapter<LicenceItem>(this,
				android.R.layout.simple_list_item_1);
		for (int i = 0; i < names.length; i++)
			adapter.add(new LicenceItem(names[i], texts[i]));

		setListAdapter(adapter);
		getListView().setOnItemClickListener(new LicenceItemClickListener(this, adapter));
	}
}
