/*
 * For one package, lists the dangerous permissions it requests, grouped by permission group. Each
 * row shows the group label, a joined list of permission labels and preference controls. The
 * constructor does all the loading: it reads the package's XML monitor config, queries the
 * requested permissions, keeps those whose base protection level is dangerous, buckets them by
 * group and sorts the groups with PermissionGroupComparator. getView builds each row's preferences
 * from the single shared config, and getMonitorConfig hands that same instance to callers.
 */
package com.talrolia.appguard.mobile.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.component.preference.PreferenceListView;
import com.talrolia.appguard.mobile.component.preference.permission.PermissionPreferences;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.monitor.MonitorConfig;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PermissionGroupAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	/**
	 * Holds each group name once, in sorted order.
	 */
	private final List groups;
	/**
	 * Maps each group name to its permissions in the order the package requests them.
	 */
	private final Map permissionsByGroup;
	private final MonitorConfig monitorConfig;
	private final Activity activity;
	private final String packageName;
	
	public PermissionGroupAdapter(Activity act, String pkgName) {
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = act.getPackageManager();
		activity = act;
		packageName = pkgName;
		
		monitorConfig = new MonitorConfig();
		File xmlFile = AppFiles.xmlFile(packageName);
		try {
			monitorConfig.read(xmlFile);
		} catch (Exception e) {
			// When reading fails, the config stays as freshly constructed and the adapter still
			// works.
			Log.w("AppGuard", "failed to load monitor config from " + xmlFile.getAbsolutePath());
		}
		
		groups = new LinkedList();
		permissionsByGroup = new LinkedHashMap();
		
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String requestedPermissions[] = packageInfo.requestedPermissions;
		    // requestedPermissions is null for an app that requests none, which leaves the adapter
		    // empty.
		    if (requestedPermissions != null) {
		    	for (String perm : requestedPermissions) {
		    		try {
						// A requested permission the system does not know throws
						// NameNotFoundException, and that permission is skipped.
						PermissionInfo permInfo = packageManager.getPermissionInfo(perm, 0);
						// The base level decides; the platform adds flag bits to some dangerous
						// permissions, such as the instant-app flag on location.
						if ((permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
							// Permissions with no group are collected under the empty name.
							String groupName = (permInfo.group != null) ? permInfo.group: "";
							// skip the "Your accounts" group
							if (!"android.permission-group.ACCOUNTS".equals(groupName)) {
								List permissions = (List)permissionsByGroup.get(groupName);
						    	// The first permission of a group creates its list and records the
						    	// group name, so no name repeats in groups.
						    	if (permissions == null) {
						    		permissions = new LinkedList();
						    		groups.add(groupName);
						    		permissionsByGroup.put(groupName, permissions);
						    	}
								permissions.add(permInfo);
							}
						}
					} catch (NameNotFoundException e) {
						// ignore
					}
		    	}
            }
			// Sorting happens once, after all permissions are collected; the lists inside each
			// group keep request order.
			Collections.sort(groups, new PermissionGroupComparator());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.permission_group_item, parent, false);
        }
        String groupName = getGroup(position);
        
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.title);
        if (textViewTitle != null) {
        	try {
        		PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(groupName, 0);
				textViewTitle.setText(groupInfo.loadLabel(packageManager));
				textViewTitle.setVisibility(View.VISIBLE);
			} catch (NameNotFoundException e) {
				// A group whose info cannot be found, such as the empty name, has its title hidden
				// instead.
				textViewTitle.setVisibility(View.GONE);
			}
        }
        
        List permissions = (List)permissionsByGroup.get(groupName);
        StringBuilder stringBuilder = new StringBuilder();
        // Labels are joined with ", " and no separator follows the last one.
        for (Iterator i = permissions.iterator(); i.hasNext(); ) {
        	PermissionInfo perm = (PermissionInfo)i.next();
        	stringBuilder.append(perm.loadLabel(packageManager));
        	if (i.hasNext()) {
        		stringBuilder.append(", ");
        	}
        }
        String description = stringBuilder.toString();
        // Only the first character is upper-cased: "read contacts, write contacts" becomes "Read
        // contacts, write contacts".
        description = description.substring(0, 1).toUpperCase() + description.substring(1);
        TextView textViewSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
        if (textViewSubtitle != null) {
        	textViewSubtitle.setText(description);
        	textViewSubtitle.setVisibility(View.VISIBLE);
        }
        
        // The preferences are built on every bind from the shared monitorConfig, so all rows work
        // on the same config object.
        PermissionPreferences prefs = PermissionPreferences.get(packageName, groupName, permissions, monitorConfig, activity);
        
        PreferenceListView listView = (PreferenceListView) convertView.findViewById(R.id.preferences);
        listView.setPreferences(prefs.getPreferences());
        
        return convertView;
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		String groupName = (String) groups.get(position);
		// The id is the group name's hash, so it does not depend on the row's position.
		return groupName.hashCode();
	}
	
	public String getGroup(int position) {
		return (String) groups.get(position);
	}
	
	public MonitorConfig getMonitorConfig() {
		return monitorConfig;
	}
}
