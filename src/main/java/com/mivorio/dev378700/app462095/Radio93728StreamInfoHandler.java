/*
 * Presents stream metadata for an item in the track info dialog after removing dialog 3. With
 * usable info it builds the title from the item title plus the current song, if any, and a status
 * block. Without it only the item title is shown. Artist, album and year are always blanked before
 * dialog 2 opens.
 */
package com.mivorio.dev378700.app462095;

final class Radio93728StreamInfoHandler implements MetadataListener3 {

    final Radio93728 radio;
    final AudioItem     item;

    Radio93728StreamInfoHandler ( Radio93728 r, AudioItem i ) {
        radio = r;
        item = i;
    }

    @Override
    public final void onMetadataReceived ( StreamInfo si ) {
        radio.removeDialog ( 3 );
        radio.pendingTrackInfoItem = null;

        // StreamInfo.empty() is compared by identity, so only that exact instance counts as empty.
        if ( si != null && si != StreamInfo.empty () ) {
            String line = System.getProperty ( "line.separator" );
            if ( si.getSongTitle ().length () > 0 ) {
                // The title and song are separated by a blank line, for example a title followed
                // by two line separators and then the song.
                radio.trackInfoTitle = new StringBuilder ().append ( item.getTitle () ).append ( line ).append ( line ).append ( si.getSongTitle () ).toString ();
            } else {
                radio.trackInfoTitle = item.getTitle ();
            }

            // Any nonzero status reads as online, and zero reads as offline.
            String statusText = si.getStatus () != 0 ? radio.getString ( R.string.metadata_status_online ) : radio.getString ( R.string.metadata_status_offline );

            // Five lines joined with the platform line separator: status, current and unique
            // listeners, peak listeners, max listeners and bitrate.
            radio.trackInfoShoutcast = new StringBuilder ().append ( statusText ).append ( line ).append ( radio.getString (
                        R.string.metadata_current_listeners, Integer.valueOf ( si.getCurrentListeners () ), Integer.valueOf ( si.getUniqueListeners () ) ) ).append ( line ).append (
                        radio.getString ( R.string.metadata_peak_listeners, Integer.valueOf ( si.getPeakListeners () ) ) ).append ( line ).append ( radio.getString (
                        R.string.metadata_max_listeners, Integer.valueOf ( si.getMaxListeners () ) ) ).append ( line ).append ( radio.getString ( R.string.metadata_bitrate,
                            Integer.valueOf ( si.getBitrate () ) ) ).toString ();

        } else {
            radio.trackInfoTitle = item.getTitle ();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription ();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;

        radio.showDialog ( 2 );
    }

}
