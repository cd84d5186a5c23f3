/*
 * Saved view state for a sliding panel that carries one int through a Parcel, written after the
 * base state and read back in the same order.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	// Implement the Parcelable interface
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    int value;
    
    SlidingPanel$SavedState(Parcel in) {
        super(in);
        value = in.readInt();
    }
    
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(value);
	}
}
