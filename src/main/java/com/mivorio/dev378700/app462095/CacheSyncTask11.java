/*
 * Runs a background pass that reconciles each item of Radio93634's playlist with its entry in
 * audioCacheService, and reports whether any entry changed. doInBackground runs off the UI thread
 * and reads the shared playlist and services. onPostExecute runs on the UI thread and, if the
 * result is true and the task was not cancelled, tells the list adapter to redraw.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask11 extends AsyncTask {

    /**
     * There is no constructor, so callers must assign radio before execute; doInBackground
     * dereferences it straight away.
     */
    Radio93634 radio;

    @Override
    protected final Object doInBackground(Object[] p) {
        boolean updated = false;
        // With no playlist or no cache service the task changes nothing and reports false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean autoDelete = Settings.isAutoDeleteEnabled();
            final boolean enableDownloads = Settings.isDownloadEnabled();

            if (radio.audioService != null) {
                // The flag is true when the local playlist is the same as the service's. Only then
                // is the service's current item compared; otherwise each item is compared against
                // AudioItem.empty().
                boolean playlistChanged = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem activeItem = playlistChanged ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int length = radio.playlist.size();
                // The loop stops early once cancel is requested, and entries already written stay
                // written.
                for (int i = 0; i < length && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;
                    final String id = item.getId();
                    final boolean active = item.isSameItem(activeItem);

                    if (radio.audioCacheService.contains(id)) {
                        CacheItem cacheInfo = radio.audioCacheService.get(id);
                        if (cacheInfo.isCached()) {
                            // A cached entry has its flag set to false unless auto-delete is on
                            // and the track is active.
                            if (!autoDelete || !Radio93634.isTrackActive(radio, id)) {
                                radio.audioCacheService.putBoolean(id, false);
                                updated = true;
                            }
                        }
                        CacheItemState state = cacheInfo.getState();
                        // A QUEUED entry starts a download only when downloads are enabled, the
                        // item is downloadable and its source is not local.
                        if (enableDownloads && state == CacheItemState.QUEUED) {
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                radio.audioCacheService.startDownload(item.getId(), false, false);
                            }
                        } else if (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) {
                            // A PLAYING or STREAMING state is reset to STOPPED unless this item is
                            // the service's current item in the same playlist.
                            if (!playlistChanged || !active) {
                                radio.audioCacheService.putItem(id, CacheItemState.STOPPED);
                                updated = true;
                            }
                        }
                    }

                    // The service's current item gets its live state: STREAMING or PLAYING while
                    // playing, PAUSED while paused. A stopped service leaves the entry unchanged.
                    if (playlistChanged && active) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.putItem(id, CacheItemState.STREAMING);
                                updated = true;
                            } else {
                                radio.audioCacheService.putItem(id, CacheItemState.PLAYING);
                                updated = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putItem(id, CacheItemState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without a bound AudioService only the cached flags are cleared, and playback
                // states are left as they are.
                final int length = radio.playlist.size();
                for (int i = 0; i < length && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;
                    final String id = item.getId();
                    if (radio.audioCacheService.contains(id)) {
                        CacheItem cacheInfo = radio.audioCacheService.get(id);
                        if (cacheInfo.isCached() && (!autoDelete || !Radio93634.isTrackActive(radio, id))) {
                            radio.audioCacheService.putBoolean(id, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        // This Boolean reaches onPostExecute and decides whether the list is redrawn.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
        // ignore
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never refreshes the adapter, even if it already changed entries.
        if (!isCancelled()) {
            if (((Boolean) result).booleanValue()) {
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
