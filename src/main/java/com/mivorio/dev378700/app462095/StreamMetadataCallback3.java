/*
 * Builds the dialog text from stream statistics. When a song title is reported, it is appended to
 * the item title after an empty line. The stream text lists status, current and unique listeners,
 * peak listeners, max listeners and bitrate on separate lines. Null or empty info leaves only the
 * item title and no stream text. Artist, album and year are blanked in every case.
 */
package com.mivorio.dev378700.app462095;

/**
 * Callback used by Radio93638 after it fetches stream metadata.
 * It formats reported stream statistics and displays them in the metadata dialog.
 */
final class StreamMetadataCallback3 implements MetadataListener3 {

    final Radio93638 radio;
    final AudioItem item;

    StreamMetadataCallback3(Radio93638 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamInfo streamInfo) {
        radio.removeDialog(3);

        radio.gettingTrackInfoItem = null;
        // StreamInfo.empty() is compared by reference, not by content.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" and song "Blue" give "Jazz FM", an empty line,
                // then "Blue".
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newLine).append(newLine).append(streamInfo.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            int status = streamInfo.getStatus();
            // Any non-zero status counts as online; only 0 counts as offline.
            String statusText = status != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = (new StringBuilder()).append(statusText).append(newLine).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())
            })).append(newLine).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streamInfo.getPeakListeners())
            })).append(newLine).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streamInfo.getMaxListeners())
            })).append(newLine).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streamInfo.getBitrate())
            })).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing the task marks the load finished before dialog 2 is shown.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
