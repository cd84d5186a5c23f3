/*
 * Receives stream metadata for one AudioItem on a Radio93720 activity and builds the track info
 * title and statistics text shown in dialog 2. Dialog 3 is removed and the pending item cleared
 * before the fields are filled. Afterwards the scroll position is reset, showingTrackInfo is set,
 * the load task is cleared and the dialog opens.
 */
package com.mivorio.dev378700.app462095;

final class MetadataUpdateListenerAlt implements MetadataListener3 {
    final Radio93720 radio;
    final AudioItem item;

    MetadataUpdateListenerAlt(Radio93720 paramRadio93720, AudioItem paramAudioItem) {
        radio = paramRadio93720;
        item = paramAudioItem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        radio.removeDialog(3);
        Radio93720.clearPendingItem(radio);

        // StreamInfo.empty() is matched by reference; a null or empty result leaves the plain item
        // title and no statistics.
        if (info == null || info == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");

            // Example: title "A" and song "B" give "A", two line separators, then "B"; with no
            // song only "A" is shown.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            String statusStr;
            // Any nonzero status reads as online.
            if (info.getStatus() != 0) {
                statusStr = radio.getString(R.string.metadata_status_online);
            } else {
                statusStr = radio.getString(R.string.metadata_status_offline);
            }

            // Builds status, listeners, peak, max and bitrate lines from format resources, with
            // separators between them and none after the last.
            StringBuilder builder = new StringBuilder();
            builder.append(statusStr).append(separator);
            builder.append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners())
            )).append(separator);
            builder.append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate())
            ));
            radio.trackInfoShoutcast = builder.toString();
        }

        // Stream metadata supplies none of these fields, so they are emptied and no earlier item's
        // values show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();

        Radio93720.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93720.clearInfoLoadTask(radio);
        radio.showDialog(2);
    }
}
