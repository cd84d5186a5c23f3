/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates typed arrays for
 * them.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
   @Override
   public CacheItem createFromParcel(final Parcel parcel) {
      return new CacheItem(parcel);
   }

   @Override
   public CacheItem[] newArray(final int size) {
      return new CacheItem[size];
   }
}
