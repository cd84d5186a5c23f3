/*
 * Handles stream metadata for the Radio93694 track-info flow. It closes the progress dialog, fills
 * the trackInfo fields from the StreamInfo and the item, zeroes trackInfoScrollY, drops infoTask
 * and opens dialog 2. A null or empty StreamInfo leaves just the item title and empty stats;
 * artist, album and year are always blank.
 */
package com.mivorio.dev378700.app462095;

final class MetadataResultListenerAlt implements MetadataListener3 {
    final Radio93694 radio;

    final AudioItem item;

    MetadataResultListenerAlt(Radio93694 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streamInfo) {
        // The progress dialog (id 3) is closed first and the pending item is cleared.
        radio.removeDialog(3);
        radio.infoItem = null;
        // The empty check is by reference against StreamInfo.empty().
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String s = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // A song title is appended after two line separators. For example, Jazz FM with
                // song Blue gives Jazz FM, a blank line, then Blue.
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streamInfo.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            String status;
            // Any status other than 0 is shown as online.
            if (streamInfo.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            // Five stats lines follow in order: status, current and unique listeners, peak, max
            // and bitrate. The system line separator goes between them, with none at the end.
            builder.append(status).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())}));
            radio.trackInfoShoutcast = builder.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is zeroed so the new info opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        // Dialog 2 is shown last, after all fields are set.
        radio.showDialog(2);
    }
}
