/*
 * An immutable cache entry with a state, a size, a pinned flag and a path, sent through Parcels
 * field by field in the order the Parcel constructor reads them. A null state or path from the
 * builder becomes CacheState.NONE or an empty string, so readers never get null there; isCached
 * reports the pinned flag.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    final CacheState state;
    final int size;
    final boolean pinned;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        state = (builder.state != null) ? builder.state : CacheState.NONE;
        size = builder.size;
        pinned = builder.pinned;
        path = (builder.path != null) ? builder.path : "";
    }

    CacheItem(Parcel in) {
        state = CacheState.valueOf(in.readString());
        size = in.readInt();
        pinned = in.readInt() != 0;
        path = in.readString();
    }

    public static CacheItem empty() {
        return new CacheItemBuilder().build();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return pinned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(state.name());
        out.writeInt(size);
        out.writeInt(pinned ? 1 : 0);
        out.writeString(path);
    }
}
