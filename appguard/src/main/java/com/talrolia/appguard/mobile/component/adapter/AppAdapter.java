package com.talrolia.appguard.mobile.component.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;

import java.util.List;

/**
 * Shows the icon and title of each app, and no state. The list is kept by reference.
 */
public class AppAdapter extends ArrayAdapter<ApplicationInfo> {
	private final int layout;

	public AppAdapter(Context context, List<ApplicationInfo> apps, int layout) {
		super(context, layout, apps);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

		ApplicationInfo info = getItem(position);
		PackageManager packageManager = getContext().getPackageManager();
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(packageManager));
		((TextView) convertView.findViewById(R.id.app_title)).setText(info.loadLabel(packageManager));
		// A recycled row keeps no state of the app it showed before.
		((TextView) convertView.findViewById(R.id.app_subtitle)).setText(null);
		convertView.findViewById(R.id.stateProgress).setVisibility(View.GONE);
		convertView.findViewById(R.id.stateIcon).setVisibility(View.GONE);
		return convertView;
	}
}
