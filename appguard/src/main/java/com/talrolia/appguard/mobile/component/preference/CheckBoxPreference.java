/*
 * Shows a checkbox row whose checked state mirrors one boolean entry in the linked policy's
 * config. User changes are written back through the inherited setValue, and onValueChanged is then
 * called. getView lets the parent inflate and title the row, wires the click and check listeners,
 * and only then sets the box from the stored value or defaultValue.
 */
package com.talrolia.appguard.mobile.component.preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.monitor.MonitorConfig;

public class CheckBoxPreference extends ConfigPreference {
    private final boolean defaultValue;

    public CheckBoxPreference(String title, MonitorConfig config, Class policy, String key) {
        // With no explicit default, an absent config entry shows as checked.
        this(title, config, policy, key, true);
    }

    public CheckBoxPreference(String title, MonitorConfig config, Class policy, String key, boolean defaultValue) {
        super(title, R.layout.preference_checkbox_item, config, policy, key);
        this.defaultValue = defaultValue;
    }

    @Override
    public View getView(LayoutInflater inflater, int position, ViewGroup parent) {
        View view = super.getView(inflater, position, parent);

        final CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
        box.setEnabled(isEnabled());

        // Row clicks toggle the box only while the preference is enabled, and a disabled box
        // ignores its own taps.
        if (isEnabled()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.toggle();
                }
            });
        }

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean value = (Boolean) getValue(Boolean.class);
                // Stores the value and notifies only when the box differs from the stored entry or
                // no entry exists, so setting the box below to an equal stored value causes no
                // write.
                if (value == null || value != isChecked) {
                    setValue(isChecked);
                    onValueChanged(isChecked);
                }
            }
        });

        box.setChecked((Boolean) getValue(Boolean.class, defaultValue));

        return view;
    }

    /**
     * Called when the value of this preference is changed.
     *
     * @param newValue the new value
     */
    protected void onValueChanged(boolean newValue) {
    }
}
