/*
 * Receives stream metadata for one item and fills the activity's track-info fields. It closes
 * dialog id 3 and ends by showing dialog id 2. Without metadata the title is the item's own and
 * the status text is empty. Otherwise the song title is appended and a multi-line status block is
 * built from localized strings. Artist, album and year are cleared in both cases.
 */
package com.mivorio.dev378700.app462095;

final class StreamStatusCallback93700 implements MetadataListener3 {
    final Radio93700 radio;
    final AudioItem item;

    StreamStatusCallback93700(Radio93700 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Both null and StreamInfo.empty() take the plain-title path.
        if (info == null || info == StreamInfo.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator. Example: the item title and a
            // non-empty song title end up separated by one blank line.
            String crlf = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + crlf + crlf + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status reads online. Then come current and unique listeners, peak,
            // maximum and bitrate, one line each, with no separator after the last.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                            : this.radio.getString(R.string.metadata_status_offline)).append(crlf)
                    .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners()))).append(crlf)
                    .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(crlf)
                    .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(crlf)
                    .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        }
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The dialog's scroll position starts at the top for every new result.
        this.radio.scrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
