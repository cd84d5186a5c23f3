/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel through its (Parcel, byte)
 * constructor and allocates AudioCacheMap arrays.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioCacheMap(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
