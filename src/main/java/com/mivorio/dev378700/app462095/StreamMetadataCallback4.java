/*
 * Turns stream server metadata for an item into the track info dialog. The song title is appended
 * to the item title, and server statistics become a multi-line block in trackInfoShoutcast. Dialog
 * 3 is removed and dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataCallback4 implements MetadataListener3 {
    StreamMetadataCallback4(Radio93655 helper, AudioItem source) {
        radio = helper;
        item = source;
    }

    @Override
    public final void onMetadataReceived(StreamInfo result) {
        String line;
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // The empty check compares references with StreamInfo.empty(), so only that instance or
        // null falls back to the plain title with no statistics.
        if (result != null && result != StreamInfo.empty()) {
            line = System.getProperty("line.separator");
            // With a song title, two platform line separators sit between the item title and the
            // song, for example Station A, a blank line, then Song B.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + line + line + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            // Any non-zero status reads as online; current and unique listeners, peak, max and
            // bitrate follow, each on its own line.
            builder.append(result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            builder.append(line)
                .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                .append(line)
                .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                .append(line)
                .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                .append(line)
                .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())));
            radio.trackInfoShoutcast = builder.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked in both branches, and scroll and asyncLoadTask are
        // reset before the dialog is shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.asyncLoadTask = null;
        radio.showDialog(2);
    }

    private final Radio93655 radio;
    private final AudioItem item;
}
