/*
 * Shows the settings screen from R.xml.settings and hands the fragment's PreferenceManager to an
 * UpdatePreferenceController.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.UpdatePreferenceController;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
    private UpdatePreferenceController updatePreferenceController;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readAgain is true, so the XML defaults are applied on every creation, while values
        // already stored are not overwritten.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.settings, true);

        this.addPreferencesFromResource(R.xml.settings);

        this.updatePreferenceController = new UpdatePreferenceController(getActivity(), this.getPreferenceManager());
    }
}
