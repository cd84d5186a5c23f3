/*
 * Contract for a named key-value cache offering typed puts (int, String, boolean, CacheState,
 * optionally indexed), key presence and expiry checks, typed lookups, and registration of
 * CacheListener callbacks.
 */
package com.mivorio.dev378700.app462095;

public interface CacheStore
{
    CacheItem getItem(String searchKey);

    String getCacheName();

    void addListener(CacheListener l);

    void putInt(String key, int value);

    void putItemWithIndex(String key, int index, CacheState value);

    void putItem(String key, CacheState state);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    boolean hasKey(String key);

    boolean isExpired(String key);

    CacheState getEntry(String key);

    String getStringValue(String key);

    String getStringKey(String key);

    String getStringPath(String key);
}
