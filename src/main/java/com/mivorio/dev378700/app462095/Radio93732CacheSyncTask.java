/*
 * Reconciles the cache service's per-URL records with the current playlist off the UI thread, then
 * refreshes the list adapter if anything was written. doInBackground walks the playlist items and
 * clears cached flags the settings no longer allow. When the audio service is bound, it also
 * starts queued downloads and rewrites playing states, so that only the service's current item
 * holds PLAYING, STREAMING or PAUSED. The boolean it returns is passed to onPostExecute, which
 * runs on the UI thread and calls notifyDataSetChanged.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio93732CacheSyncTask extends AsyncTask {

    /**
     * There is no constructor, so the creator must assign this before execute; doInBackground
     * reads it straight away.
     */
    Radio93732 radio;

    @Override
    protected Object doInBackground(Object... params) {

        boolean changed = false;

        // With no playlist or no cache service bound, nothing is touched and false is returned.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {

            final boolean keepCached = Settings.isCacheEnabled();
            final boolean downloadAllowed = Settings.isAutoCacheEnabled();

            if (radio.audioService != null) {
                final boolean isList = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service holds another playlist, current is only a placeholder; each
                // later use of isCurrent is paired with isList, so its value then has no effect.
                final AudioItem current = isList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int size = radio.playlist.size();

                // isCancelled is checked on each pass, so a cancel stops the walk between items.
                for (int i = 0; ((i < size) && !isCancelled()) ; i++) {

                    final AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUrl();
                        final boolean isCurrent = item.isSameAs(current);

                        if (radio.audioCacheService.hasKey(url)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(url);

                            // Clears the cached flag unless caching is on and the radio still
                            // reports the URL cached. For example, keepCached false clears every
                            // cached entry, while keepCached true with isCached false clears only
                            // that one.
                            if (cacheItem.isCached() && !(keepCached && radio.isCached(url))) {
                                changed = true;
                                radio.audioCacheService.putBoolean(url, false);
                            }

                            final CacheState state = cacheItem.getState();

                            if (downloadAllowed && (state == CacheState.QUEUED)) {
                                if (item.isCacheable()) {
                                    // Live streams are not downloaded, even when they are queued
                                    // and cacheable.
                                    if (!item.getTrackType().isLiveStream()) {
                                        radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                    }
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {

                                // Leftover PLAYING or STREAMING marks on any item other than the
                                // service's current one are reset to STOPPED.
                                if (!isList || !isCurrent) {
                                    changed = true;
                                    radio.audioCacheService.putItem(url, CacheState.STOPPED);
                                }
                            }
                        }

                        if (isList && isCurrent) {

                            if (radio.audioService.isPlaying()) {

                                // changed is set even when the stored state already matches, so
                                // the adapter refreshes on each run while the current item plays
                                // or is paused.
                                if (radio.audioService.isStreaming()) {
                                    changed = true;
                                    radio.audioCacheService.putItem(url, CacheState.STREAMING);
                                }
                                else {
                                    changed = true;
                                    radio.audioCacheService.putItem(url, CacheState.PLAYING);
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                changed = true;
                                radio.audioCacheService.putItem(url, CacheState.PAUSED);
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service, only stale cached flags are cleared; playback states
                // are left alone.
                final int size = radio.playlist.size();

                for (int i = 0; ((i < size) && !isCancelled()) ; i++) {
                    final AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUrl();

                        if (radio.audioCacheService.hasKey(url)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(url);

                            if (cacheItem.isCached() && !(keepCached && radio.isCached(url))) {
                                changed = true;
                                radio.audioCacheService.putBoolean(url, false);
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(final Object result) {

        final Boolean changed = (Boolean)result;

        if (!isCancelled() && changed) {

            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
