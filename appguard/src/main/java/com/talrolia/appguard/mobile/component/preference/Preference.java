package com.talrolia.appguard.mobile.component.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;

/**
 * App Guard Preference
 */
public class Preference {
    private String title;
    private View view;
    private int layoutId;
    /**
     * Preferences start enabled.
     */
    protected boolean enabled = true;

    public Preference(String title, int layoutId) {
        this.title = title;
        this.layoutId = layoutId;
    }

    /**
     * Gets the preference view.
     *
     * @param inflater the layout inflater
     * @param position the position in the list
     * @param parent   the parent ViewGroup
     * @return the view
     */
    public View getView(LayoutInflater inflater, int position, ViewGroup parent) {
        // Inflated once and reused, so the position of the first getView call alone decides the
        // divider.
        if (view == null) {
            // Not attached here; the caller adds the view to its parent.
            view = inflater.inflate(layoutId, parent, false);
            View divider = view.findViewById(R.id.divider);
            // No divider above the first row.
            divider.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
        }
        updateView();
        return view;
    }

    private void updateView() {
        // Before the first getView, setters only store their values; they are applied once the
        // view exists.
        if (view == null)
            return;
        // Disabled rows are not clickable and use the disabled text style.
        view.setClickable(enabled);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);

        int appearance = enabled ? R.style.PreferenceList_TextAppearance
                : R.style.PreferenceList_TextAppearance_Disabled;
        titleView.setTextAppearance(view.getContext(), appearance);
    }

    /**
     * Sets the title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
        updateView();
    }

    /**
     * Returns true if this preference is enabled.
     *
     * @return true if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets if this preference is enabled.
     *
     * @param enabled true if enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateView();
    }
}
