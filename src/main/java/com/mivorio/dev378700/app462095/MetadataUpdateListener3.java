/*
 * Receives stream metadata for one AudioItem and turns it into the Radio93719 activity's track
 * info fields before opening dialog 2. Dialog 3 is removed and the pending item cleared first. The
 * title gets the current song appended when one is known. A multi-line statistics text is built
 * from string resources, and the unused artist, album and year fields are blanked. The scroll
 * position is reset and showingTrackInfo set before showDialog.
 */
package com.mivorio.dev378700.app462095;

final class MetadataUpdateListener3 implements MetadataListener3 {
    final Radio93719 radio;
    final AudioItem item;

    MetadataUpdateListener3(Radio93719 paramRadio93719, AudioItem paramAudioItem) {
        radio = paramRadio93719;
        item = paramAudioItem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo metadata) {
        radio.removeDialog(3);
        Radio93719.clearPendingTrackItem(radio);

        // The empty check compares by reference with StreamInfo.empty(). A null or empty result
        // shows the item title alone with no statistics.
        if ((metadata == null) || (metadata == StreamInfo.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");

            // Example: item title "A" with song "B" gives "A", two line separators, then "B"; an
            // empty song title leaves just "A".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            String statusStr;
            // Any nonzero status counts as online, and only 0 counts as offline.
            if (metadata.getStatus() != 0) {
                statusStr = radio.getString(R.string.metadata_status_online);
            } else {
                statusStr = radio.getString(R.string.metadata_status_offline);
            }

            // The result is five lines: status, current and unique listeners, peak, max, and
            // bitrate. Each number is formatted through a string resource, and the last line has
            // no trailing separator.
            StringBuilder builder = new StringBuilder();
            builder.append(statusStr).append(separator);
            builder.append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())
            ));
            radio.trackInfoShoutcast = builder.toString();
        }

        // Metadata gives no artist, album or year, so they are cleared so that values from an
        // earlier item do not remain.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();

        Radio93719.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93719.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
