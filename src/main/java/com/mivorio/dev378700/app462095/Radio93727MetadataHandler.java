/*
 * Presents fetched track metadata for one item. It removes dialog 3, takes the title and
 * description from the item and the artist, album and year from info, then shows dialog 2 scrolled
 * to the top.
 */
package com.mivorio.dev378700.app462095;

final class Radio93727MetadataHandler implements TrackInfoListener {

    final Radio93727     radio;
    final AudioItem     item;

    Radio93727MetadataHandler ( Radio93727 r, AudioItem i ) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo ( TrackInfo info ) {
        radio.removeDialog ( 3 );
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle ();

        // A null info counts as no metadata rather than a failure, so the dialog still opens with
        // those fields empty.
        if ( info != null ) {
            radio.trackInfoArtist = info.getArtist ();
            radio.trackInfoAlbum = info.getAlbum ();
            radio.trackInfoYear = info.getYear ();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription ();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog ( 2 );
    }

}
