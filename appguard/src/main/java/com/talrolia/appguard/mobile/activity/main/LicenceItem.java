package com.talrolia.appguard.mobile.activity.main;

/**
 * Name and licence text of one library.
 */
class LicenceItem {
	final String name;
	final String text;

	LicenceItem(String name, String text) {
		this.name = name;
		this.text = text;
	}

	@Override
	public String toString() {
		return name;
	}
}
