/*
 * Runs in the background to bring the cache service's per-URL records in line with the activity's
 * playlist and the current playback state. doInBackground walks the playlist and clears cached
 * marks that the caching settings or the activity no longer support. It also tags the track the
 * service is on as streaming, playing or paused. onPostExecute takes the returned Boolean and
 * refreshes the list only when something changed. The radio field has to be set before execute,
 * because no constructor assigns it.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask93713 extends AsyncTask {
    Radio93713 radio;

    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Without both a playlist and a cache service nothing is touched, and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean flag1 = Settings.isCacheEnabled();
            boolean flag2 = Settings.isAutoCacheEnabled();
            if (radio.audioService != null) {
                boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                // The service's current item counts only when the service is playing this same
                // playlist; otherwise the comparison uses AudioItem.empty().
                if (flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.size();
                // isCancelled is checked on each pass, so a cancel stops the scan part-way, and
                // records already written stay written.
                for (int j = 0; j < i && !this.isCancelled(); j++) {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s1 = audioitem1.getUrl();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if (radio.audioCacheService.hasKey(s1)) {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s1);
                            // A cached mark is cleared when caching is disabled, or when the
                            // activity's isCached check fails for that URL.
                            if (cacheitem.isCached() && (!flag1 || !radio.isCached(s1)) ) {
                                radio.audioCacheService.putBoolean(s1, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto-cache on, a QUEUED item starts a download only if it is
                            // cacheable and not a live stream. In any other case a PLAYING or
                            // STREAMING record is reset to STOPPED unless it is the current track
                            // of the matching playlist.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(audioitem1.getUrl(), false, false);
                                }
                            } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) {
                                if (!flag3 || !flag4) {
                                    radio.audioCacheService.putItem(s1, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // The current track's record is overwritten from the live service state:
                        // STREAMING or PLAYING while playing, PAUSED while paused, and untouched
                        // in any other state.
                        if (flag3 && flag4) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(s1, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    radio.audioCacheService.putItem(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(s1, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only the cached-mark cleanup runs.
                int k = radio.playlist.size();
                for(int j = 0; j < k && !this.isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s2 = audioitem1.getUrl();
                        if(radio.audioCacheService.hasKey(s2) && radio.audioCacheService.getItem(s2).isCached() && (!flag1||!radio.isCached(s2)))
                        {
                            radio.audioCacheService.putBoolean(s2, false);
                            flag = true;
                        }
                    }
                }

            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
        }
        // The Boolean tells whether any record was written, and that decides whether the list is
        // refreshed.
        return new Boolean(flag);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task skips the refresh even if it changed records.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
