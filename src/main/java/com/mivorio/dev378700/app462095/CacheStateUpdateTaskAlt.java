/*
 * Reconciles the cache service's per-track records with the Radio93650 playlist off the main
 * thread, then redraws the list when something was written. doInBackground clears disallowed
 * cached flags, starts queued downloads for cacheable non-local items and mirrors the audio
 * service's play state onto the current track, returning whether any record changed. onPostExecute
 * calls notifyDataSetChanged on a true result. The radio field has no constructor, so it must be
 * set before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTaskAlt extends AsyncTask {
    Radio93650 radio;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        Boolean obj;
        // A missing playlist or cache service yields false without touching any record.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean allowCacheRemoval = Settings.isCacheRemovalAllowed();
            boolean downloadTracks = Settings.shouldDownloadTracks();
            boolean isPlayingPlaylist;
            AudioItem currentTrack;

            boolean dirty = false;
            int count;
            if (radio.audioService != null) {
                // isPlayingPlaylist holds only when the service's playlist isSameAs this one.
                // Otherwise currentTrack is AudioItem.empty(), and every later use of isCurrent is
                // combined with isPlayingPlaylist, so no track is treated as current.
                isPlayingPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                if (isPlayingPlaylist) {
                    currentTrack = radio.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }
                count = radio.playlist.size();
                // The loop tests isCancelled before each item and stops early once cancelled.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.get(index);
                    if (item != null) {
                        String id = item.getId();
                        boolean isCurrent = item.matches(currentTrack);
                        if (radio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = radio.audioCacheService.get(id);
                            // setCached(id, false) runs when cache removal is off or
                            // Radio93650.isCurrentTrack(radio, id) is false. For example, removal
                            // allowed with isCurrentTrack true keeps the flag.
                            if (cacheItem.isCached() && (!allowCacheRemoval || !Radio93650.isCurrentTrack(radio, id))) {
                                radio.audioCacheService.setCached(id, false);
                                dirty = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED record with downloads enabled starts a download only for
                            // cacheable items whose source is not local, and dirty stays
                            // unchanged.
                            if (downloadTracks && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.startDownload(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlayingPlaylist || !isCurrent)) {
                                radio.audioCacheService.setState(id, CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                        // The current track gets STREAMING or PLAYING while the service plays, or
                        // PAUSED when paused, even without an existing record. Any other service
                        // state writes nothing.
                        if (isPlayingPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setState(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the cached-flag rule applies.
                count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.get(index);
                    if (item != null) {
                        String id = item.getId();
                        if (radio.audioCacheService.contains(id) && radio.audioCacheService.get(id).isCached() && (!allowCacheRemoval || !Radio93650.isCurrentTrack(radio, id))) {
                            radio.audioCacheService.setCached(id, false);
                            dirty = true;
                        }
                    }
                }
            }
            obj = new Boolean(dirty);
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            obj = new Boolean(false);
        }
        return obj;
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled task or no change means no redraw, and a null adapter is skipped.
        if (!isCancelled() && result) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
