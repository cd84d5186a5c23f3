/*
 * Runs on a background thread over the activity's playlist and rewrites entries in the cache
 * service so their cached flag and playback state match the audio service, then refreshes the list
 * on the UI thread if any entry was changed. doInBackground reads the activity's playlist,
 * cacheService and audioService directly. With no audio service only the cached flags are checked;
 * with one, playback states are also corrected and queued items may start downloading.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist entries in line with the player; returns whether anything changed.
final class RadioCacheSyncTask2 extends AsyncTask<Void, Void, Object>
{
    /**
     * No constructor sets this, so it must be assigned before execute, or the first field access
     * in doInBackground throws.
     */
    Radio93710 activity;

    protected final Object doInBackground(final Void... via)
    {
        boolean updated=false;
        if (activity.playlist!=null && activity.cacheService!=null)
        {
            // Both settings are read once per run, so a change made while the task runs takes
            // effect only on the next run.
            final boolean autoRemoveCache=Settings.isCacheEnabled();
            final boolean autoDownloadCache=Settings.isAutoCacheEnabled();

            if (activity.audioService!=null)
            {
                final boolean same=activity.playlist.matches(activity.audioService.getPlaylist());
                // When the screen's playlist differs from the service's, a placeholder item stands
                // in for the current one and same is false, so no entry is treated as the playing
                // one.
                final AudioItem currentItem=same ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int count=activity.playlist.size();
                // isCancelled is checked before every entry, so a cancelled task stops early and
                // returns whatever it has changed so far.
                for (int idx=0;idx<count && !isCancelled();idx++)
                {
                    final AudioItem item=activity.playlist.getItem(idx);
                    if (item!=null)
                    {
                        final String key;
                        key=item.getUrl();
                        final boolean isCurrent=item.isSameAs(currentItem);
                        if (activity.cacheService.hasKey(key))
                        {
                            final CacheItem cache=activity.cacheService.getItem(key);
                            if (cache.isCached())
                            {
                                // A cached entry has its flag cleared unless auto-removal is on
                                // and Radio93710.access$3100 returns true for the key; with
                                // auto-removal off, every cached entry is cleared.
                                if (!autoRemoveCache || !Radio93710.access$3100(activity, key))
                                {
                                    activity.cacheService.putBoolean(key, false);
                                    updated=true;
                                }
                            }

                            final CacheState state=cache.getState();
                            // Auto-download acts only on QUEUED entries; every other case reaches
                            // the state check, which stops a PLAYING or STREAMING entry that is
                            // not the service's current item. Example: an entry left PLAYING while
                            // the service plays another playlist gives same false, so it becomes
                            // STOPPED and updated becomes true.
                            if (!autoDownloadCache || state!=CacheState.QUEUED)
                            {
                                if (state==CacheState.PLAYING || state==CacheState.STREAMING)
                                {
                                    if (!same || !isCurrent)
                                    {
                                        activity.cacheService.putItem(key, CacheState.STOPPED);
                                        updated=true;
                                    }
                                }
                            }
                            else
                            {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    // Starting a download does not set updated, so it never
                                    // triggers a list refresh on its own; live streams and
                                    // non-cacheable items are never queued.
                                    activity.cacheService.startDownload(item.getUrl(), false, false);
                                }
                            }
                        }
                        // This block runs whether or not the key was already in the cache, so the
                        // current item gets a state entry even the first time it is seen; a
                        // service that is neither playing nor paused leaves the entry untouched.
                        if (same)
                        {
                            if (isCurrent)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.cacheService.putItem(key, CacheState.STREAMING);
                                        updated=true;
                                    }
                                    else
                                    {
                                        activity.cacheService.putItem(key, CacheState.PLAYING);
                                        updated=true;
                                    }
                                }
                                else
                                {
                                    if (activity.audioService.isPaused())
                                    {
                                        activity.cacheService.putItem(key, CacheState.PAUSED);
                                        updated=true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service no entry can be current, so only the cached flags are
                // reconciled and no download is started.
                final int count=activity.playlist.size();
                for (int idx=0;idx<count && !isCancelled();idx++)
                {
                    final AudioItem item=activity.playlist.getItem(idx);
                    if (item!=null)
                    {
                        final String key=item.getUrl();
                        if (activity.cacheService.hasKey(key))
                        {
                            final CacheItem cache=activity.cacheService.getItem(key);
                            if (cache.isCached())
                            {
                                if (!autoRemoveCache || !Radio93710.access$3100(activity, key))
                                {
                                    activity.cacheService.putBoolean(key, false);
                                    updated=true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is boxed because the task's result type is Object; onPostExecute casts it
        // back.
        return new Boolean(updated);
    }

    protected final void onPostExecute(final Object vo)
    {
        final Boolean updated=(Boolean)vo;
        // The list is redrawn only when something changed and the task was not cancelled.
        if (!isCancelled() && updated)
        {
            final BaseAdapter adapter=(BaseAdapter)activity.getListAdapter();
            if (adapter!=null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled()
    {
    }
}
