package com.talrolia.appguard.mobile.component.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Custom preference list view.
 */
public class PreferenceListView extends LinearLayout {

    private LayoutInflater inflater;

    /**
     * Instantiates a new custom preference list view.
     *
     * @param context the context
     * @param attrs   an attribute set
     */
    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the preference items for this view.
     *
     * @param items the items
     */
    public void setPreferences(List items) {
        // Detaching first lets cached preference views be added again, since a view that still has
        // a parent cannot be added. A null list leaves the view empty.
        removeAllViews();
        if (items == null)
            return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Items must be Preference instances; the index is the position, so only the first row
            // has no divider.
            Preference item = (Preference) items.get(i);
            View view = item.getView(inflater, i, this);
            addView(view);
        }
    }
}
