/*
 * Shows the track info dialog using only the item's own title and description. It removes dialog
 * 3, drops the pending item and task, blanks artist, album, year and stream fields, resets the
 * scroll to the top and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93728FallbackRunnable implements Runnable {

    final Radio93728     radio;
    final AudioItem     item;

    Radio93728FallbackRunnable ( Radio93728 r, AudioItem i ) {
        radio = r;
        item = i;
    }

    @Override
    public final void run () {
        radio.removeDialog ( 3 );
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle ();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription ();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog ( 2 );
    }

}
