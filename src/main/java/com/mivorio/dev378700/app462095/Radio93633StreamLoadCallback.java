/*
 * Gets the stream status fetched for one AudioItem. It writes the radio's trackInfo* fields that
 * the dialog shows, then swaps dialog 3 for dialog 2. It acts the same for a null result as for
 * StreamInfo.empty().
 */
package com.mivorio.dev378700.app462095;

/**
 * Fills the track-info fields from the stream status and opens the info dialog.
 */
final class Radio93633StreamLoadCallback implements MetadataListener3 {
    final Radio93633 radio;
    final AudioItem item;

    Radio93633StreamLoadCallback(Radio93633 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        // Dialog 3 is removed and the pending item cleared first, so the lookup counts as finished
        // before the result is shown.
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // A missing result or the empty marker (RemoteInfoTask returns it on any failure) leaves
        // just the item title and no status lines.
        if(info == null || info == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");
            // The song title is added after a blank line only when it is not empty, e.g. "Station"
            // plus eol, eol, "Song".
            this.radio.trackInfoTitle = info.getSongTitle().length() > 0 ? this.item.getTitle() + eol + eol + info.getSongTitle() : this.item.getTitle();
            // A non-zero status picks the online text; the five lines are joined with the platform
            // line separator.
            this.radio.trackInfoShoutcast = this.radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
                    + this.radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + eol
                    + this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + eol
                    + this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + eol
                    + this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // The stream gives no artist, album or year, so these are blanked to drop values left from
        // an earlier track.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The dialog opens scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Drops the reference to the finished lookup.
        this.radio.trackInfoLoader = null;
        // Runs last, so the dialog sees every field already set.
        this.radio.showDialog(2);
    }
}
