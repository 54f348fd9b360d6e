package com.talrolia.appguard.mobile.updater;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for the {@link UpdateUtils.UpdateInfo} class.
 *
 */
class UpdateInfoCreator implements Parcelable.Creator {

	// from Parcelable.Creator

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createFromParcel(Parcel source) {
		// Delegates to the UpdateInfo parcel constructor, which must read the fields in the same
		// order they were written.
		return read(source);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] newArray(int size) {
		// Returns a real UpdateInfo[] rather than Object[], so callers can cast the array to
		// UpdateInfo[].
		return newArrayOf(size);
	}

	// public methods

	/**
	 * Read an UpdateInfo object from a parcel.
	 * 
	 * @param parcel The incoming parcel.
	 * 
	 * @return An UpdateInfo object deserialized from the parcel.
	 */
	public UpdateUtils.UpdateInfo read(Parcel parcel) {
		return new UpdateUtils.UpdateInfo(parcel);
	}

	/**
	 * Create an array of UpdateInfo.
	 * 
	 * @param size The number of array items.
	 * 
	 * @return An array of UpdateInfo objects with given length.
	 */
	public UpdateUtils.UpdateInfo[] newArrayOf(int size) {
		return new UpdateUtils.UpdateInfo[size];
	}
}
