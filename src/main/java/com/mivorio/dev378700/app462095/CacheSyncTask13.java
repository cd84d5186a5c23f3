/*
 * Walks the activity's playlist on a background thread and updates each item's cache entry through
 * audioCacheService. On the UI thread it then refreshes the list adapter, but only when some entry
 * changed. When an audio service is bound, it clears stale download flags, starts queued downloads
 * and marks the current item PLAYING, STREAMING or PAUSED. When none is bound, it only clears
 * download flags. The radio field must be set before execute, because the constructor leaves it
 * null.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with playback and network state.
final class CacheSyncTask13 extends AsyncTask
{

    CacheSyncTask13()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // If there is no playlist or no cache service, nothing is touched and the task reports
        // false, so the adapter is left alone.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Connectivity decides whether a running download flag is always cleared (offline) or
            // cleared only when isCacheInUse is false (online).
            boolean flag = NetworkState.isConnected();
            boolean flag1 = NetworkState.isDownloadAllowed();
            if(radio.audioService != null)
            {
                // Playback state is matched to entries only when the activity's list matches the
                // service's playlist; otherwise AudioItem.empty() is used for the comparison
                // instead of the current item.
                boolean flag2 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                boolean flag4;
                if(flag2)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.getCount();
                flag4 = false;
                // The count is read once before the loop, and the loop checks isCancelled on every
                // pass, so a cancelled task stops early with the changes made so far.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getId();
                        boolean flag5 = audioitem1.isSameItem(audioitem);
                        if(radio.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // Example: offline, every downloading entry has its flag cleared;
                            // online, only entries that isCacheInUse reports as unused are
                            // cleared.
                            if(cacheitem.isDownloading() && (!flag || !radio.isCacheInUse(s)))
                            {
                                radio.audioCacheService.setDownloading(s, false);
                                flag4 = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A QUEUED entry starts downloading only when downloads are allowed
                            // and the item is cacheable and not local.
                            if(flag1 && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem1.isCacheable() && !audioitem1.getLocation().isLocal())
                                    radio.audioCacheService.startDownload(audioitem1.getId(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag2 || !flag5))
                            {
                                radio.audioCacheService.setState(s, CacheState.STOPPED);
                                flag4 = true;
                            }
                        }
                        // This runs even when hasItem was false, so setState is called for the
                        // current item whether or not the cache already holds it.
                        if(flag2 && flag5)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setState(s, CacheState.STREAMING);
                                    flag4 = true;
                                } else
                                {
                                    radio.audioCacheService.setState(s, CacheState.PLAYING);
                                    flag4 = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setState(s, CacheState.PAUSED);
                                flag4 = true;
                            }
                    }
                }

                // True means at least one entry changed and onPostExecute should redraw the list.
                return new Boolean(flag4);
            } else
            {
                // With no audio service there is no current item to compare against, so only the
                // download flags are corrected.
                int k = radio.playlist.getCount();
                boolean flag3 = false;
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getId();
                        if(radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isDownloading() && (!flag || !radio.isCacheInUse(s1)))
                        {
                            radio.audioCacheService.setDownloading(s1, false);
                            flag3 = true;
                        }
                    }
                }

                return new Boolean(flag3);
            }
        } else
        {
            return new Boolean(false);
        }
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // A cancelled task skips the refresh, even if the background pass already changed entries.
        boolean flag = ((Boolean)obj).booleanValue();
        if(!isCancelled() && flag)
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * This is the activity whose playlist, services and list adapter are read, and the caller must
     * assign it.
     */
    Radio93651 radio;
}
