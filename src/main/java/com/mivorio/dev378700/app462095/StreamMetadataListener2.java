/*
 * Receives stream metadata for one item on Radio93635 and turns it into the track info dialog. It
 * closes the loading dialog and builds the title and stream status text. It blanks artist, album
 * and year, clears infoItem and infoLoader, and then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataListener2 implements MetadataListener3 {

    final AudioItem item;
    final Radio93635 radio;

    StreamMetadataListener2(Radio93635 anInstance, AudioItem theItem) {
        radio = anInstance;
        item = theItem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streamInfo) {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.infoItem = null;

        // A null StreamInfo or the empty StreamInfo falls back to the plain item title with no
        // stream text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else {
            final String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The song title follows after a blank line; with a newline separator, titles
                // "Station" and "Song" give "Station\n\nSong".
                radio.trackTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }

            final StringBuilder builder = new StringBuilder();
            // Builds five lines joined by the line separator: online or offline from a non-zero
            // status, current and unique listeners, peak listeners, maximum listeners, and
            // bitrate.
            builder.append(streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())).append(separator).append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(separator).append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(separator).append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
            radio.trackShoutcast = builder.toString();
        }

        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();

        radio.scrollY = 0;
        radio.showingTrackInfo = true;

        radio.infoLoader = null;
        radio.showDialog(2);
    }
}
