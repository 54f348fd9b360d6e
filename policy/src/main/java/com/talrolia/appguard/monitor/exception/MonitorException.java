package com.talrolia.appguard.monitor.exception;

/**
 * Thrown by a policy to skip the guarded call; the injected handler substitutes the carried value
 * for the call's result through the getter that matches its return type.
 */
public class MonitorException extends RuntimeException {
	private final Object value;

	public MonitorException() {
		this(null);
	}

	public MonitorException(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean getBooleanValue() {
		return Boolean.TRUE.equals(value);
	}

	public byte getByteValue() {
		return (byte) getLongValue();
	}

	public char getCharValue() {
		return value instanceof Character ? (Character) value : 0;
	}

	public short getShortValue() {
		return (short) getLongValue();
	}

	public int getIntValue() {
		return (int) getLongValue();
	}

	public long getLongValue() {
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public float getFloatValue() {
		return (float) getDoubleValue();
	}

	public double getDoubleValue() {
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
