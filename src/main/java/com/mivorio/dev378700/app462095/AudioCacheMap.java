/*
 * Keeps cache entries in a HashMap keyed by string, and crosses process and file boundaries as a
 * Parcel in the layout AudioCacheSaver and AudioCacheLoader use. Entries are immutable CacheItems:
 * every put copies the current entry into a builder, changes one field and stores a new item, so
 * the key's other fields survive. Reads of an unknown key go through an empty item rather than
 * null. Only putItem, which changes the state, tells the single listener.
 */
package com.mivorio.dev378700.app462095;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    private final HashMap<String, CacheItem> items = new HashMap<>();
    /**
     * The directory under external storage where getStringPath places files; it is also carried in
     * the Parcel.
     */
    private final String cacheName;
    private CacheListener listener;

    public AudioCacheMap() {
        cacheName = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev378700.app462095/cache/audio").getPath();
    }

    AudioCacheMap(Parcel in, byte unused) {
        cacheName = in.readString();
        // Reads the count, then that many key and item pairs, in the order writeToParcel writes
        // them.
        for (int i = in.readInt(); i > 0; i--) {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    private CacheItemBuilder edit(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public String getCacheName() {
        return cacheName;
    }

    @Override
    public void addListener(CacheListener l) {
        listener = l;
    }

    @Override
    public void putInt(String key, int value) {
        CacheItemBuilder b = edit(key);
        // The int is stored as the item's size field.
        b.size = value;
        items.put(key, b.build());
    }

    @Override
    public void putItemWithIndex(String key, int index, CacheState value) {
        // The state is set last, so the listener sees the entry with its new size already stored.
        putInt(key, index);
        putItem(key, value);
    }

    @Override
    public void putItem(String key, CacheState state) {
        CacheItemBuilder b = edit(key);
        b.state = state;
        items.put(key, b.build());
        if (listener != null) listener.onItemChanged(key, state);
    }

    @Override
    public void putString(String key, String value) {
        CacheItemBuilder b = edit(key);
        b.path = value;
        items.put(key, b.build());
    }

    @Override
    public void putBoolean(String key, boolean value) {
        CacheItemBuilder b = edit(key);
        b.pinned = value;
        items.put(key, b.build());
    }

    @Override
    public boolean hasKey(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isExpired(String key) {
        // Returns the item's pinned flag, which is false for an unknown key.
        return getItem(key).pinned;
    }

    @Override
    public CacheState getEntry(String key) {
        return getItem(key).state;
    }

    @Override
    public String getStringValue(String key) {
        return getItem(key).path;
    }

    @Override
    public String getStringKey(String path) {
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            // Returns the first match in HashMap iteration order, or an empty string when no entry
            // has this path.
            if (e.getValue().path.equals(path)) return e.getKey();
        }
        return "";
    }

    @Override
    public String getStringPath(String key) {
        // The name is the key's hash code in hex, an underscore, and the file name URLUtil guesses
        // from the key, so keys with the same guessed name still get different files unless their
        // hashes collide.
        return new File(cacheName, Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null)).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cacheName);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeString(e.getKey());
            e.getValue().writeToParcel(out, flags);
        }
    }
}
