package com.talrolia.appguard.mobile.component.fragment;

public interface ResultCallback {
    /**
     * Reports whether the finished action succeeded, and for which package.
     */
    void onResult(boolean success, String packageName);
}
