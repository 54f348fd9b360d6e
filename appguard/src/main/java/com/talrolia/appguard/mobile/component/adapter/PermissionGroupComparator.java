/*
 * Orders permission group names by their place in a fixed list; names not in the list come after
 * all listed ones, and ties are broken alphabetically.
 */
package com.talrolia.appguard.mobile.component.adapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PermissionGroupComparator implements Comparator {
	
	private static List ORDER = new ArrayList();
	
	static {
		ORDER.add("android.permission-group.NETWORK");
		ORDER.add("android.permission-group.PERSONAL_INFO");
		ORDER.add("android.permission-group.LOCATION");
		ORDER.add("android.permission-group.COST_MONEY");
		ORDER.add("android.permission-group.PHONE_CALLS");
		ORDER.add("android.permission-group.MESSAGES");
		ORDER.add("android.permission-group.ACCOUNTS");
		ORDER.add("android.permission-group.HARDWARE_CONTROLS");
		ORDER.add("android.permission-group.STORAGE");
		ORDER.add("android.permission-group.SYSTEM_TOOLS");
		ORDER.add("android.permission-group.DEVELOPMENT_TOOLS");
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return comparePermissionGroups((String)arg0, (String)arg1);
	}

	public int comparePermissionGroups(String group1, String group2) {
		int rank1 = groupRank(group1);
		int rank2 = groupRank(group2);
		
		if (rank1 == rank2) {
			// Ranks tie only for the same name or for two unlisted names, which then compare as
			// strings; the empty name sorts first among the unlisted ones.
			return group1.compareTo(group2);
		}
		else {
			// Ranks run from 0 to 11, so the subtraction cannot overflow: LOCATION (2) against
			// STORAGE (8) gives -6, so location comes first.
			return rank1 - rank2;
		}
	}
	
	private int groupRank(String group) {
		int rank = ORDER.indexOf(group);
		if (rank < 0) {
			// Every unlisted name gets rank 11, one past the last listed group.
			rank = ORDER.size();
		}
		return rank;
	}
}
