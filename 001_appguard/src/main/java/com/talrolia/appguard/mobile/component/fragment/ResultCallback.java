package com.talrolia.appguard.mobile.component.fragment;

public interface ResultCallback {
    /**
     * Reports whether the finished action succeeded, and which action it was.
     */
    void onResult(boolean success, String finishedAction);
}
