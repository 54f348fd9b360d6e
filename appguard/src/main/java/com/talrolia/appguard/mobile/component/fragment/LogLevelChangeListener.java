/*
 * Records each multi-choice toggle into the levels array, and nothing is saved here.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.DialogInterface;

class LogLevelChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    final LogFragment fragment;
    private final boolean[] levels;

    LogLevelChangeListener(LogFragment fragment, boolean[] levels) {
        this.fragment = fragment;
        this.levels = levels;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        // i is the item's position, so the array must be at least as long as the list of choices.
        levels[i] = isChecked;
    }
}
