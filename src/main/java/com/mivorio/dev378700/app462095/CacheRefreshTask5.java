package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache service's per-item state and auto-download flags with the playlist and the
 * playback service, in the background.
 */
final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Must be set before execute; doInBackground reads it without a null check.
     */
    Radio93738 radio;

    @Override
    protected final Object doInBackground(final Object... args) {
        // local copy of results
        boolean refresh = false;

        // With no playlist or no cache service the task does nothing and returns false.
        if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
            // get caching settings
            final boolean deleteUnused = Settings.isCacheEnabled();
            final boolean autoDownload = Settings.isAutoCacheEnabled();

            // if audio service is bound...
            if (this.radio.audioService != null) {
                // is this our playlist?
                final boolean ours = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // get current audio item
                final AudioItem currItem = (ours) ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // iterate through the audio items
                final int itemCount = this.radio.playlist.size();

                // The loop checks for cancellation on every item, so a cancelled task stops
                // partway and leaves later items unchanged.
                for (int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
                    // get this audio
                    final AudioItem audioItem = this.radio.playlist.getItem(i);

                    // Gaps in the playlist are skipped rather than treated as errors.
                    if (audioItem == null) {
                        continue;
                    }

                    // this uri
                    final String audioUri = audioItem.getUrl();
                    // is this the current audio?
                    final boolean current = audioItem.isSameAs(currItem);

                    // if the item is already in the cache
                    if (this.radio.audioCacheService.hasKey(audioUri)) {
                        // get the service item
                        final CacheItem cacheItem = this.radio.audioCacheService.getItem(audioUri);

                        // if item has auto-download flag set
                        if (cacheItem.isCached()) {
                            // The auto-download flag is cleared unless the item qualifies for
                            // deletion as unused.
                            boolean autoDelete = false;

                            if (deleteUnused && this.radio.isTrackCached(audioUri)) {
                                autoDelete = true;
                            }

                            // Clearing the flag changes list rows, so the list must be refreshed.
                            if (!autoDelete) {
                                this.radio.audioCacheService.putBoolean(audioUri, false);
                                refresh = true;
                            }
                        }

                        // get item state
                        final CacheState cacheState = cacheItem.getState();

                        // if item is queued and auto-download is enabled
                        if ((cacheState == CacheState.QUEUED) && autoDownload) {
                            // only download audio that is not downloaded yet
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                // Only reached for queued items that are not yet downloaded, so
                                // finished files are never fetched again.
                                this.radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            }
                        }
                        // if item is playing or streaming
                        else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                            // make sure audio is our playlist and current
                            if (!ours || !current) {
                                // update item as being stopped
                                this.radio.audioCacheService.putItem(audioUri, CacheState.STOPPED);
                                // A stale PLAYING or STREAMING marker on an item that is not the
                                // current one in our playlist is reset to STOPPED.
                                refresh = true;
                            }
                        }
                    }

                    // if audio is our playlist and current
                    if (ours && current) {
                        // if audio is playing
                        if (this.radio.audioService.isPlaying()) {
                            // if playing from network
                            if (this.radio.audioService.isStreaming()) {
                                // update item as being streamed
                                this.radio.audioCacheService.putItem(audioUri, CacheState.STREAMING);
                            }
                            else {
                                // update item as being played
                                this.radio.audioCacheService.putItem(audioUri, CacheState.PLAYING);
                            }
                            // The current item's state comes last, after any reset above, so the
                            // live playback state wins.
                            refresh = true;
                        }
                        // if audio is paused
                        else if (this.radio.audioService.isPaused()) {
                            // update item as being paused
                            this.radio.audioCacheService.putItem(audioUri, CacheState.PAUSED);
                            // PAUSED is only written when the service is not playing; a stopped
                            // service leaves the state as it was.
                            refresh = true;
                        }
                    }
                }
            }
            // audio service not bound - only update the auto-download flags
            else {
                // Same auto-download flag pass as above, but playback states cannot be known
                // without the service.
                final int itemCount = this.radio.playlist.size();

                for (int i = 0; (i < itemCount) && !this.isCancelled(); i++) {
                    // get this audio
                    final AudioItem audioItem = this.radio.playlist.getItem(i);

                    if (audioItem == null) {
                        continue;
                    }

                    // this uri
                    final String audioUri = audioItem.getUrl();

                    // if item is in cache with auto-download set
                    if (this.radio.audioCacheService.hasKey(audioUri)) {
                        if (this.radio.audioCacheService.getItem(audioUri).isCached()) {
                            boolean autoDelete = false;

                            if (deleteUnused && this.radio.isTrackCached(audioUri)) {
                                autoDelete = true;
                            }

                            if (!autoDelete) {
                                this.radio.audioCacheService.putBoolean(audioUri, false);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }

        // The result records whether any cache entry changed, which onPostExecute uses to decide
        // on a list redraw.
        return new Boolean(refresh);
    }

    @Override
    protected final void onCancelled() {
        // called on the UI thread when task is cancelled
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean refresh = (Boolean) result;
        // A result arriving after cancellation is ignored, so a stale pass never redraws the list.
        if (!this.isCancelled() && refresh) {
            // refresh list view
            final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
