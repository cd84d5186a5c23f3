/*
 * Handles stream metadata for Radio93664. It closes dialog 3, clears trackInfoItem and infoTask,
 * fills the activity's track-info fields from the item and the StreamInfo, and shows dialog 2.
 * Artist, album and year are blanked on both paths; only the title and status text depend on the
 * metadata.
 */
package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog with the metadata of the stream.
 */
final class StreamInfoListener93664 implements MetadataListener3 {
    final Radio93664 radio;
    final AudioItem item;

    StreamInfoListener93664(Radio93664 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamInfo info) {
        // Dismiss loading dialog and show result dialog
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Identity check: only null or the shared empty() instance count as no metadata, and any
        // other instance, even one of all zeros, yields a status block.
        if (info == null || info == StreamInfo.empty()) {
            // No shoutcast metadata available
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // Got shoutcast metadata
            String newLine = System.getProperty("line.separator");

            // An empty song title keeps just the item title; otherwise item "Live" and song "Song"
            // become "Live", a blank line, then "Song".
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Five lines: offline when status is 0 and online otherwise, then current with unique
            // listeners, then peak, maximum and bitrate; the ints are autoboxed into the format
            // arguments.
            radio.trackInfoShoutcast = (info.getStatus() == 0
                    ? radio.getString(R.string.metadata_status_offline)
                    : radio.getString(R.string.metadata_status_online))
                    + newLine
                    + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
                            info.getUniqueListeners()) + newLine
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
