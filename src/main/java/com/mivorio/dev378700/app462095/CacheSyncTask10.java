/*
 * Works off the UI thread to match the cache service's per-URL entries against the radio's
 * playlist, and against what the audio service is playing when one is bound. onPostExecute then
 * refreshes the list adapter on the UI thread, but only when something was written. The radio
 * field must be set before execute, because doInBackground dereferences it straight away.
 * Cancellation is checked before each item, and a cancelled task skips the refresh.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Refreshes the cache entry states of the playlist items; the result tells whether any entry changed.
final class CacheSyncTask10 extends AsyncTask {
    /**
     * Set by the caller before execute(); doInBackground reads it immediately and throws if it is
     * null.
     */
    Radio93633 radio;

    @Override
    protected final Object doInBackground(Object ... params) {
        boolean doExclude;
        boolean doAutoDownload;
        boolean modified;

        // Without a playlist or a connected cache service there is nothing to match, so the result
        // is false.
        if(this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both settings are read once per run, so every item is judged by the same values.
            doExclude = Settings.isCacheEnabled();
            doAutoDownload = Settings.isAutoCacheEnabled();
            boolean isMatched;
            int count;

            AudioItem playingItem;
            if(this.radio.audioService != null) {
                // Playback state is tied to items only when the service plays a playlist matching
                // this one; otherwise playingItem is AudioItem.empty() and isMatched is false.
                isMatched = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if(isMatched) {
                    playingItem = this.radio.audioService.getCurrentItem();
                } else {
                    playingItem = AudioItem.empty();
                }

                count = this.radio.playlist.size();
                modified = false;
                int i = 0;
                // The loop can stop early on cancel; modified then covers only the items handled
                // so far, and onPostExecute ignores it anyway.
                while(i < count && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUrl();
                        boolean isPlayingItem = item.isSameAs(playingItem);
                        if(this.radio.audioCacheService.hasKey(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // The cached flag is reset when isCacheEnabled() is false, or when it
                            // is true but the radio reports no cached file for this URL.
                            if(cacheItem.isCached() && (!doExclude || !this.radio.isFileCached(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                modified = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry starts a download only when auto-caching is on and
                            // the item is cacheable and not a live stream.
                            if(doAutoDownload && cacheState == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // An entry still marked PLAYING or STREAMING is reset to STOPPED
                                // when the service plays another playlist or this item is not the
                                // one playing.
                                if(!isMatched || !isPlayingItem) {
                                    this.radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }

                        // For the playing item the service's live state is written last, even when
                        // hasKey was false. That state is STREAMING or PLAYING while playing, or
                        // PAUSED while paused, so a playing or paused item marks every run as
                        // modified. Any other service state leaves the entry alone.
                        if(isMatched && isPlayingItem) {
                            if(this.radio.audioService.isPlaying()) {
                                if(this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    this.radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if(this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }

                    ++i;
                }
            } else {
                // With no audio service bound, only the cached flags are checked and no playback
                // states are written.
                count = this.radio.playlist.size();
                modified = false;
                int i = 0;
                while(i < count && !isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUrl();
                        if(this.radio.audioCacheService.hasKey(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            if(cacheItem.isCached() && (!doExclude || !this.radio.isFileCached(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                modified = true;
                            }
                        }
                    }
                    ++i;
                }
            }
        } else {
            if(this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
            modified = false;
        }

        // The raw AsyncTask returns Object, so the flag is boxed here and unboxed in
        // onPostExecute.
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean modified = ((Boolean) result).booleanValue();
        // A cancelled task must not touch the list, and a run that changed nothing skips
        // notifyDataSetChanged.
        if(!this.isCancelled() && modified) {
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            // If there is no adapter yet, the refresh is skipped.
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
