package com.talrolia.appguard.mobile.component.fragment;

import android.view.View;

/**
 * Receives the taps on a pager indicator.
 */
public interface PagerNavigationCallbacks {
    void onPrevious(View v);

    void onNext(View v);

    void onCenterClick(View v);
}
