/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel through AudioItem's Parcel
 * constructor and allocates typed arrays for them.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
   @Override
   public AudioItem createFromParcel(final Parcel parcel) {
      return new AudioItem(parcel);
   }

   @Override
   public AudioItem[] newArray(final int size) {
      return new AudioItem[size];
   }
}
