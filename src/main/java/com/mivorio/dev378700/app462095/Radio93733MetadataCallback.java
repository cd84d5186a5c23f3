/*
 * Builds track info for a stream from received metadata. It clears the pending lookup, composes
 * the title and a status block of listener and bitrate lines, blanks artist, album and year,
 * resets the scroll offset and opens dialog id 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93733MetadataCallback implements MetadataListener3 {

    final Radio93733 radio;
    final AudioItem item;

    Radio93733MetadataCallback(final Radio93733 radio, final AudioItem item) {

        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamInfo info) {

        radio.removeDialog(3);
        radio.trackInfoItem = null;

        // Both null and the shared empty instance, compared by identity, fall back to the plain
        // item title with no status text.
        if ((info != null) && (info != StreamInfo.empty())) {

            final String separator = System.getProperty("line.separator");

            // A song title is appended after a blank line; for example, item title A and song S
            // give A, two line separators, then S.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }

            final StringBuilder builder = new StringBuilder();

            // Any nonzero status counts as online.
            if (info.getStatus() != 0) {
                builder.append(radio.getString(R.string.metadata_status_online));
            }
            else {
                builder.append(radio.getString(R.string.metadata_status_offline));
            }

            builder.append(separator);
            // Each following line is formatted from a string resource, with the listener counts or
            // the bitrate as arguments and a line separator between lines.
            builder.append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            builder.append(separator);
            builder.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            builder.append(separator);
            builder.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            builder.append(separator);
            builder.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));

            radio.trackInfoShoutcast = builder.toString();
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Stream metadata carries no artist, album or year here, so these are always blanked on
        // this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
