package com.talrolia.appguard.mobile.component.fragment;

/**
 * Gives the title of each page of a pager.
 */
public interface PageTitleProvider {
    String getPageTitle(int position);
}
