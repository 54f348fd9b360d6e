package com.talrolia.appguard.mobile.component.fragment;

/**
 * Represents the inlining state of the application.
 */
public enum InlineState {
    /**
     * Tasks in this package set INLINING, UNINSTALLING and INSTALLING before disabling buttons.
     */
    INIT,
    INLINING,
    UNINSTALLING,
    INSTALLING,
    RECOVERING,
    FINISHED
}
