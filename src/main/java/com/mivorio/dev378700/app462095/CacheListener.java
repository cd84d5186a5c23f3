/*
 * Callback that receives a cache key together with a CacheState.
 */
package com.mivorio.dev378700.app462095;

public interface CacheListener
{
    void onItemChanged(String key, CacheState state);
}
