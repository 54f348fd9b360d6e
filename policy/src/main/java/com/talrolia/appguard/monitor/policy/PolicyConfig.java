package com.talrolia.appguard.monitor.policy;

import java.util.HashMap;

/**
 * Settings of one policy by key; values are Boolean or a List of String.
 */
public class PolicyConfig extends HashMap<String, Object> {
	/**
	 * Returns null when the key is missing or holds another type.
	 */
	public Object get(String key, Class type) {
		Object value = get(key);
		return type.isInstance(value) ? value : null;
	}

	public Object get(String key, Class type, Object defaultValue) {
		Object value = get(key, type);
		return value != null ? value : defaultValue;
	}
}
