package com.mivorio.dev378700.app462095;

/**
 * Shows track info with only the item's title and details.
 */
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
        // The reset runs here before the fields are written.
        Radio93728.clearTrackInfoState ( radio );
        Radio93728.resetTrackInfo ( radio );
        radio.trackInfoTitle = item.getTitle ();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails ();
        Radio93728.fillTrackInfoViews ( radio );
        radio.showingTrackInfo = true;
        radio.showDialog ( 2 );
    }

}
