package com.mivorio.dev378700.app462095;

/**
 * Fills the track info fields of Radio93634 from a loaded TrackInfo for one playlist item and
 * opens the track info dialog.
 */
final class TrackInfoLoadedListener implements TrackInfoListener {

    final AudioItem item;
    final Radio93634 radio;

    TrackInfoLoadedListener(Radio93634 anInstance, AudioItem anItem) {
        radio = anInstance;
        item = anItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo theInfo) {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.clearTrackInfo();

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the title and description from the item and
        // the rest blank.
        if (theInfo != null) {
            radio.trackInfoArtist = theInfo.getArtist();
            radio.trackInfoAlbum = theInfo.getAlbum();
            radio.trackInfoYear = theInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        // The fields are filled before populateTrackInfo so the dialog shows this item rather than
        // the one cleared above.
        radio.populateTrackInfo();
        radio.showingTrackInfo = true;

        radio.refreshTrackInfo();
        radio.showDialog(2);
    }
}
