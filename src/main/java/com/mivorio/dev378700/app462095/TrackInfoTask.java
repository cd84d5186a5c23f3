/*
 * Asynchronous reconciliation of the audio cache service with Radio93647's playlist and playback
 * state. Items are checked in order: a cached flag may be cleared, a queued download started, or a
 * stale PLAYING or STREAMING entry stopped. The service's current item is recorded as STREAMING,
 * PLAYING or PAUSED. doInBackground returns whether any entry was written, and onPostExecute
 * refreshes the adapter on that basis.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask
        extends AsyncTask {
    /**
     * Set this before starting the task; every step reads through it with no null check.
     */
    Radio93647 radio;

    @Override
    protected final Object doInBackground(Object ignored[]) {
        boolean isModified = false;
        // A missing playlist or cache service ends the work at once with false, so the adapter is
        // not refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(isModified);
        }
        boolean removeCompleted = Settings.isCacheEnabled();
        boolean removeQueued = Settings.isAutoCacheEnabled();
        if (radio.audioService != null) {
            // If the service plays a different playlist, the comparison item is AudioItem.empty(),
            // and hasPlaylist being false keeps every item out of the current-item branch.
            boolean hasPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = hasPlaylist ? radio.audioService
                    .getCurrentItem() : AudioItem.empty();
            int i = radio.playlist.size();
            for (int j = 0; !isCancelled() && j < i; j++) {
                AudioItem audioitem = radio.playlist.getItem(j);
                if (audioitem != null) {
                    String url = audioitem.getUrl();
                    boolean isCurrentItem = audioitem.isSameAs(currentItem);
                    if (radio.audioCacheService.hasKey(url)) {
                        CacheItem cacheitem = radio.audioCacheService.getItem(url);
                        // With removeCompleted off, every cached entry gets putBoolean false. With
                        // it on, an entry keeps its flag only when Radio93647.isTrackCached
                        // returns true.
                        if (cacheitem.isCached()
                                && !(removeCompleted && Radio93647.isTrackCached(
                                radio, url))) {
                            radio.audioCacheService.putBoolean(url, false);
                            isModified = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued entries start downloading when removeQueued is on, the item is
                        // cacheable and it is not a live stream. isModified is not set here.
                        if (removeQueued
                                && cachestate == CacheState.QUEUED) {
                            if (audioitem.isCacheable()
                                    && !audioitem.getTrackType().isLiveStream()) {
                                radio.audioCacheService.startDownload(
                                        audioitem.getUrl(), false,
                                        false);
                            }
                        } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                && (!hasPlaylist || !isCurrentItem)) {
                            // An entry left PLAYING or STREAMING that is not the current item of
                            // the loaded playlist is set back to STOPPED.
                            radio.audioCacheService.putItem(url,
                                    CacheState.STOPPED);
                            isModified = true;
                        }
                    }
                    // The current item is written on each run while playing or paused, even
                    // without an existing key, so isModified becomes true in that case.
                    if (hasPlaylist && isCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.putItem(url,
                                        CacheState.STREAMING);
                                isModified = true;
                            } else {
                                radio.audioCacheService.putItem(url,
                                        CacheState.PLAYING);
                                isModified = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putItem(url,
                                    CacheState.PAUSED);
                            isModified = true;
                        }
                    }
                }
            }

        } else {
            // With no service only cached flags are cleared, using the same removeCompleted rule;
            // play states stay untouched.
            int i = radio.playlist.size();
            for (int j = 0; !isCancelled() && j < i; j++) {
                AudioItem audioitem = radio.playlist.getItem(j);
                if (audioitem != null) {
                    String url = audioitem.getUrl();
                    if (radio.audioCacheService.hasKey(url)
                            && radio.audioCacheService
                            .getItem(url)
                            .isCached()
                            && !(removeCompleted && Radio93647.isTrackCached(
                            radio, url))) {
                        radio.audioCacheService.putBoolean(url, false);
                        isModified = true;
                    }
                }
            }

        }
        return Boolean.valueOf(isModified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean isModified = ((Boolean) obj).booleanValue();
        // A cancelled task or an unchanged cache leaves the adapter alone; otherwise
        // notifyDataSetChanged redraws the list.
        if (!isCancelled() && isModified) {
            BaseAdapter pa = (BaseAdapter) radio.getListAdapter();
            if (pa != null) {
                pa.notifyDataSetChanged();
            }
        }
    }
}
