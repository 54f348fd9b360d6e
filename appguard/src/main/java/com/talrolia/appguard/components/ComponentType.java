package com.talrolia.appguard.components;

/**
 * An enumeration of the classes of components.  The application itself
 * is not a standard component type, but is treated similarly.
 */
public enum ComponentType {
	APPLICATION,
	ACTIVITY,
	RECEIVER,
	SERVICE;
}
