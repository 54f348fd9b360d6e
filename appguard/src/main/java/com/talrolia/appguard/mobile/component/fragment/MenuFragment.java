/*
 * Builds the main menu screen from the menu layout and fills its list with the items a subclass
 * returns from getMenuItems. The app's own versionName goes into a label that starts visible only
 * for debuggable builds. Tapping the header graphic hands that label to
 * ToggleVisibilityClickListener. List taps go through MenuItemClickListener, which gets the same
 * adapter that backs the list.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.talrolia.appguard.mobile.R;

public abstract class MenuFragment extends SherlockFragment {

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.main_menu_fragment, container, false);

        TextView version = (TextView) view.findViewById(R.id.version);
        try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			version.setText(pi.versionName);

			// FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so a nonzero masked value means
			// the package was built debuggable.
			boolean isDebug = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			if (isDebug) {
			    version.setVisibility(View.VISIBLE);
			}
			else {
			    version.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

        ImageView iv = ((ImageView) view.findViewById(R.id.header_gfx));
        iv.setOnClickListener(new ToggleVisibilityClickListener(this, version));
        
        // Subclasses supply the entries; one adapter instance is given to both the click listener
        // and the ListView.
        final MenuItem[] menuItems = getMenuItems(); 
        
        final MenuItemAdapter menuItemAdapter = new MenuItemAdapter(
                this, this.getActivity(), R.layout.main_menu_item, menuItems, inflater);
        final ListView menuList = ((ListView) view.findViewById(R.id.choices));
        menuList.setOnItemClickListener(new MenuItemClickListener(this, menuItemAdapter));
        menuList.setAdapter(menuItemAdapter);

        return view;
    }

	protected abstract MenuItem[] getMenuItems();
}
