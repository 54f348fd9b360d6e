/*
 * Shows a list of PackageInfo objects in rows inflated from a layout chosen by the caller. Each
 * row gets the app's icon, label and version name, but only the views that the layout actually
 * provides are filled.
 */
package com.talrolia.appguard.mobile.component.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;

import java.util.List;

public class PackageListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	private final int layoutResource;
	/**
	 * Every element must be a PackageInfo; elements are cast when read.
	 */
	private List packages;
	
	public PackageListAdapter(Context context, int layout, List packages) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = context.getPackageManager();
		this.packages = packages;
		layoutResource = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; only a missing row is inflated.
            convertView = inflater.inflate(layoutResource, parent, false);
        }
        PackageInfo packageInfo = getPackage(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.app_title);
        
        // Icon and title are set together, and only when both views exist; a layout lacking either
        // one gets neither.
        if (imageView != null && textViewTitle != null) {
        	// The icon and label are loaded from the PackageManager on every bind.
        	imageView.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
        	textViewTitle.setText(packageInfo.applicationInfo.loadLabel(packageManager));
        }
        
        TextView textViewSubtitle = (TextView) convertView.findViewById(R.id.app_subtitle);
        
        if (textViewSubtitle != null) {
        	textViewSubtitle.setText(packageInfo.versionName);
        	// The subtitle is made visible whenever the layout has one.
        	textViewSubtitle.setVisibility(View.VISIBLE);
        }
	
        return convertView;
	}
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return getPackage(position);
	}

	@Override
	public long getItemId(int position) {
		PackageInfo packageInfo = (PackageInfo) packages.get(position);
		// The id is the package name's hash, so it follows the package rather than its position in
		// the list.
		return packageInfo.packageName.hashCode();
	}
	
	public PackageInfo getPackage(int position) {
		return (PackageInfo) packages.get(position);
	}
}
