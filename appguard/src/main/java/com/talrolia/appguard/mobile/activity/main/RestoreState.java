package com.talrolia.appguard.mobile.activity.main;

/**
 * State of one app in the restore list.
 */
enum RestoreState {
	SUCCESS,
	ERROR,
	PROCESSING
}
