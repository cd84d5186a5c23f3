/*
 * Works through a Radio93712 activity's playlist on a background thread and updates the audio
 * cache service so each entry's cached flag and playback state agree with the audio service. It
 * then redraws the list on the UI thread if anything changed. The activity's playlist,
 * audioCacheService and audioService are read directly. Without an audio service only cached flags
 * are reconciled; with one, states are corrected and queued items may start downloading.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist entries in line with the player; returns whether anything changed.
final class RadioCacheSyncTaskAlt extends AsyncTask<Void, Void, Object>
{
    /**
     * No constructor assigns this, so it has to be set before execute, or doInBackground fails on
     * its first field access.
     */
    Radio93712 activity;
    protected final Object doInBackground(final Void... via)
    {
        boolean updated=false;
        if (activity.playlist!=null && activity.audioCacheService!=null)
        {
            // Both settings are read once at the start, so changes made during the run apply only
            // to the next run.
            final boolean autoRemoveCache=Settings.isCacheEnabled();
            final boolean autoDownloadCache=Settings.isAutoCacheEnabled();

            if (activity.audioService!=null)
            {
                final boolean same=activity.playlist.matches(activity.audioService.getPlaylist());
                // If the playlists differ, a placeholder replaces the current item and same is
                // false, so no entry counts as the one playing.
                final AudioItem currentItem=same ? activity.audioService.getCurrentItem() : AudioItem.empty();

                final int count=activity.playlist.size();
                // The cancellation check runs before each entry, so a cancelled run stops partway
                // and returns the changes made so far.
                for (int idx=0;idx<count && !isCancelled();idx++)
                {
                    final AudioItem item=activity.playlist.getItem(idx);
                    if (item!=null)
                    {
                        final String key;

                        key=item.getUrl();

                        final boolean isCurrent=item.isSameAs(currentItem);

                        if (activity.audioCacheService.hasKey(key))
                        {
                            final CacheItem cache=activity.audioCacheService.getItem(key);
                            if (cache.isCached())
                            {
                                // The cached flag is cleared unless auto-removal is on and
                                // isTrackCached reports the key as cached; with auto-removal off,
                                // every cached entry is cleared.
                                if (!autoRemoveCache || !activity.isTrackCached(key))
                                {
                                    activity.audioCacheService.putBoolean(key, false);
                                    updated=true;
                                }
                            }

                            final CacheState state=cache.getState();
                            // Only a QUEUED entry with auto-download on takes the else branch;
                            // otherwise a PLAYING or STREAMING entry that is not the service's
                            // current item is set to STOPPED. Example: a STREAMING entry on a
                            // screen whose playlist the service is not playing gives same false,
                            // so it becomes STOPPED.
                            if (!autoDownloadCache || state!=CacheState.QUEUED)
                            {
                                if (state==CacheState.PLAYING || state==CacheState.STREAMING)
                                {
                                    if (!same || !isCurrent)
                                    {
                                        activity.audioCacheService.putItem(key, CacheState.STOPPED);
                                        updated=true;
                                    }
                                }
                            }
                            else
                            {
                                // Downloads are never started for live streams or non-cacheable
                                // items, and starting one leaves updated unchanged, so it causes
                                // no redraw by itself.
                                if (item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    activity.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            }
                        }
                        // This runs even for keys not yet in the cache, so the current item always
                        // gets a state while the service is playing or paused; in any other
                        // service state the entry is not changed.
                        if (same)
                        {
                            if (isCurrent)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.putItem(key, CacheState.STREAMING);
                                        updated=true;
                                    }
                                    else
                                    {
                                        activity.audioCacheService.putItem(key, CacheState.PLAYING);
                                        updated=true;
                                    }
                                }
                                else
                                {
                                    if (activity.audioService.isPaused())
                                    {
                                        activity.audioCacheService.putItem(key, CacheState.PAUSED);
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
                // With no audio service there is no current item, so only the cached flags are
                // checked and nothing is downloaded.
                final int count=activity.playlist.size();
                for (int idx=0;idx<count && !isCancelled();idx++)
                {
                    final AudioItem item=activity.playlist.getItem(idx);
                    if (item!=null)
                    {
                        final String key=item.getUrl();
                        if (activity.audioCacheService.hasKey(key))
                        {
                            final CacheItem cache=activity.audioCacheService.getItem(key);
                            if (cache.isCached())
                            {
                                if (!autoRemoveCache || !activity.isTrackCached(key))
                                {
                                    activity.audioCacheService.putBoolean(key, false);
                                    updated=true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is boxed to fit the Object result type; onPostExecute casts it back to
        // Boolean.
        return new Boolean(updated);
    }

    protected final void onPostExecute(final Object vo)
    {
        final Boolean updated=(Boolean)vo;
        // The adapter is notified only when an entry changed and the task was not cancelled.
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
