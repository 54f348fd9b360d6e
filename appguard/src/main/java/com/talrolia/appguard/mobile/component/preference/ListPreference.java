/*
 * An Android list preference that keeps its summary set to the label of the currently selected
 * entry.
 */
package com.talrolia.appguard.mobile.component.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        setSummary(getEntry());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Runs after the superclass has handled the dialog result, so the summary reflects any
        // newly saved choice.
        setSummary(getEntry());
    }
}
