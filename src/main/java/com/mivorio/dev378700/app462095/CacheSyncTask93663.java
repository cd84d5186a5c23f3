/*
 * Walks every entry of the radio's playlist off the UI thread and rewrites its cache record.
 * Cached records lose that mark unless offline mode preserves them. With an audio service present,
 * QUEUED records may start a download, stale PLAYING or STREAMING records fall back to STOPPED,
 * and the entry the service is on gets its live state. doInBackground returns whether any record
 * was written, and onPostExecute uses that on the UI thread to refresh the list adapter.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the settings and the playback state.
 */
final class CacheSyncTask93663 extends AsyncTask<Object, Void, Boolean> {
    /**
     * Never assigned in this class, so the caller must set it before execute; otherwise the first
     * access in doInBackground throws.
     */
    Radio93663 radio;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to sync, so the task reports no
        // change.
        if (radio.playlist == null || radio.audioCacheService == null) {
            changed = false;
        } else {
            // Both settings are read once, so every entry in this pass is judged against the same
            // values.
            boolean offlineEnabled = Settings.isOfflineEnabled();
            boolean autoCacheEnabled = Settings.isAutoCacheEnabled();

            // With no audio service only the cached-mark rule applies, and PLAYING or STREAMING
            // records are not reset in this branch.
            if (radio.audioService == null) {
                int count = radio.playlist.size();

                // isCancelled is checked before each entry, so a cancel stops the pass early while
                // writes already made stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem entry = radio.playlist.getItem(i);
                    if (entry != null) {
                        String id = entry.getId();
                        // An entry is exempt only when offline mode is on and isPreserved accepts
                        // it. For example, with offline mode off, every cached record is cleared.
                        if (radio.audioCacheService.hasKey(id)
                                && radio.audioCacheService.getItem(id).isCached()
                                && !(offlineEnabled && Radio93663.isPreserved(radio, id))) {
                            radio.audioCacheService.putBoolean(id, false);
                            changed = true;
                        }
                    }
                }
            } else {
                // When the service holds a different playlist, entries are compared with
                // AudioItem.empty() instead of the service's current item.
                boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem entry = radio.playlist.getItem(i);
                    if (entry != null) {
                        String id = entry.getId();
                        boolean same = entry.isSameItem(currentItem);

                        if (radio.audioCacheService.hasKey(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            // Same cached-mark rule as the branch without an audio service.
                            if (cacheItem.isCached() && !(offlineEnabled && Radio93663.isPreserved(radio, id))) {
                                radio.audioCacheService.putBoolean(id, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // With auto-cache on, a QUEUED record starts a download only for
                            // cacheable entries whose source is not local, and this does not count
                            // as a change.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (entry.isCacheable() && !entry.getSource().isLocal()) {
                                    radio.audioCacheService.startDownload(entry.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!playingThisPlaylist || !same)) {
                                // A record still marked PLAYING or STREAMING is reset when the
                                // service is on another playlist or on another entry of this one.
                                radio.audioCacheService.putItem(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs whether or not hasKey was true. Because it writes on every run
                        // while the service plays or is paused on this entry, changed is then
                        // always true and the list refreshes each time.
                        if (playingThisPlaylist && same) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.putItem(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The list is redrawn only when the task was not cancelled and some record was written.
        if (!isCancelled() && result) {
            // A missing adapter is skipped.
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel, so records written before the cancel keep their new values.
     */
    @Override
    protected void onCancelled() {
    }
}
