/*
 * Click listener that flips a detail text view between gone and visible.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;
import android.widget.TextView;

class ToggleVisibilityClickListener implements View.OnClickListener {
    final MenuFragment fragment;
    private final TextView detailView;

    ToggleVisibilityClickListener(MenuFragment fragment, TextView detailView) {
        this.fragment = fragment;
        this.detailView = detailView;
    }

    /**
     * Only GONE becomes VISIBLE, and any other state, INVISIBLE included, becomes GONE.
     */
    @Override
    public void onClick(View view) {
        // toggles detail view
        detailView.setVisibility(detailView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }
}
