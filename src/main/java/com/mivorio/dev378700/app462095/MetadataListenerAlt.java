/*
 * Turns stream metadata for one item into the track info text shown by Radio93691. It closes
 * dialog 3 and clears the pending item. It builds the title and a status block from the
 * StreamInfo, blanks the tag fields, resets the scroll, drops the loader reference and opens
 * dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataListenerAlt implements MetadataListener3 {

    final Radio93691 radio;
    final AudioItem item;

    MetadataListenerAlt(Radio93691 radio, AudioItem item) {
        super();

        this.radio = radio;
        this.item = item;
    }

    public final void onMetadataReceived(final StreamInfo info)
    {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // A null StreamInfo and the empty() instance, compared by identity, both produce just the
        // item title and an empty status block.
        if (info != null && info != StreamInfo.empty()) {
            String nl = System.getProperty("line.separator");
            // With item title "Jazz" and song "Blue" the title becomes "Jazz", two line breaks,
            // "Blue"; an empty song title leaves "Jazz" alone.
            if (info.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the platform separator: online when the status is nonzero,
            // otherwise offline, then current and unique listeners, peak, max and bitrate.
            this.radio.trackInfoShoutcast =
                    (info.getStatus() != 0 ?
                            radio.getString(R.string.metadata_status_online) :
                            radio.getString(R.string.metadata_status_offline)) + nl +
                            this.radio.getString(R.string.metadata_current_listeners,
                                    info.getCurrentListeners(),
                                    info.getUniqueListeners()) + nl +
                            this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl +
                            this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl +
                            this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here, since stream metadata does not supply
        // them.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = item.getDescription();
        this.radio.trackInfoScrollY = 0;

        // The flag is set and the loader cleared before showDialog(2), so both are already updated
        // when the dialog opens.
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
    }
}
