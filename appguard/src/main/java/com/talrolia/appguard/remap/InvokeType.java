/*
 * Plain enum of five constants, VIRTUAL, SUPER, STATIC, DIRECT and INTERFACE, with no other
 * members.
 */
package com.talrolia.appguard.remap;

public enum InvokeType {
	VIRTUAL,
	SUPER,
	STATIC,
	DIRECT,
	INTERFACE
}
