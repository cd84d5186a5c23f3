/*
 * Parcelable creator for SlidingPanel$SavedState: it rebuilds an instance through its Parcel
 * constructor and allocates arrays of it for unparceling.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
	public SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in);
	}

	public SlidingPanel$SavedState[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
