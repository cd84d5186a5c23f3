package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog with only the item's own title and details.
 */
final class Radio93727FallbackRunnable implements Runnable {

    final Radio93727     radio;
    final AudioItem     item;

    Radio93727FallbackRunnable ( Radio93727 r, AudioItem i ) {
        radio = r;
        item = i;
    }

    @Override
    public final void run () {
        radio.removeDialog ( 3 );
        // Here the reset runs before the fields are assigned.
        Radio93727.clearTrackInfoState ( radio );
        Radio93727.resetTrackInfo ( radio );
        radio.trackInfoTitle = item.getTitle ();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails ();
        Radio93727.fillTrackInfoViews ( radio );
        radio.showingTrackInfo = true;
        radio.showDialog ( 2 );
    }

}
