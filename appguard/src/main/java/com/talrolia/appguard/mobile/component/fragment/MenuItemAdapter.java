/*
 * Array adapter that renders each MenuItem as a main_menu_item row, putting its title text and its
 * left and right icons on a single TextView.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;

class MenuItemAdapter extends ArrayAdapter {
    final MenuFragment fragment;
    private final LayoutInflater inflater;

    MenuItemAdapter(MenuFragment fragment, Context context, int resId, MenuItem[] menuItems, LayoutInflater inflater) {
        super(context, resId, menuItems);
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is. Only a null view is inflated, with attachToRoot false
        // because the list adds the row itself.
        if (view == null) {
            view = inflater.inflate(R.layout.main_menu_item, viewGroup, false);
        }

        // get item to populate view with
        MenuItem menuItem = (MenuItem) getItem(position);

        // set data
        TextView textView = ((TextView) view.findViewById(R.id.title));
        // Ids of 0 leave the top, the bottom, or a disabled right icon empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.leftIconId, 0, menuItem.rightIconId,
                0);
        textView.setText(menuItem.titleId);

        return view;
    }
}
