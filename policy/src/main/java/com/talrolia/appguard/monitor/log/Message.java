/*
 * Carries one log entry across processes as a Parcelable, in final fields set by the constructors.
 * Equality and hash code cover type, tag, message and params but leave out the date, so two
 * entries logged at different times compare equal and a set or batch keeps one; writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.talrolia.appguard.monitor.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One log entry sent to the monitor service. Equal entries differ at most in their date, so a
 * batch drops repeats.
 */
public class Message implements Parcelable {
	public enum Type {
		INFO, WARNING, ERROR, DEBUG, ALLOW, DENY
	}

	private final Type type;
	private final long date;
	private final String tag;
	private final String message;
	private final String[] params;

	/**
	 * Stamps the entry with the current wall-clock time; the package-private constructor takes the
	 * date as given, which CREATOR needs to restore it.
	 */
	public Message(Type type, String tag, String message, String... params) {
		this(type, System.currentTimeMillis(), tag, message, params);
	}

	Message(Type type, long date, String tag, String message, String[] params) {
		this.type = type;
		this.date = date;
		this.tag = tag;
		this.message = message;
		this.params = params;
	}

	public Type getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public String[] getParams() {
		return params;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Message && Arrays.deepEquals(content(), ((Message) other).content());
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(content());
	}

	/**
	 * deepEquals and deepHashCode compare params element by element, so two DENY entries tagged
	 * Camera with null or equal params are equal.
	 */
	private Object[] content() {
		return new Object[]{type, tag, message, params};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type.name());
		dest.writeLong(date);
		dest.writeString(tag);
		dest.writeString(message);
		dest.writeStringArray(params);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return new Message(Type.valueOf(in.readString()), in.readLong(), in.readString(),
				in.readString(), in.createStringArray());
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
