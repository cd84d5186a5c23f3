package com.mivorio.dev378700.app462095;

/**
 * Takes the loaded TrackInfo for one item on Radio93635. It closes the loading dialog, takes the
 * title from the item and artist, album and year from the info, and clears the stream text. It
 * then resets the scroll, clears infoItem and infoLoader, and shows dialog 2.
 */
final class TrackInfoLoadedListenerB implements TrackInfoListener {

    final Radio93635 radio;
    final AudioItem item;

    TrackInfoLoadedListenerB(Radio93635 anInstance, AudioItem theItem) {
        radio = anInstance;
        item = theItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo theInfo) {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.infoItem = null;

        radio.trackTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year left blank.
        if (theInfo != null) {
            radio.trackArtist = theInfo.getArtist();
            radio.trackAlbum = theInfo.getAlbum();
            radio.trackYear = theInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";

        radio.trackDescription = item.getDescription();

        radio.scrollY = 0;
        radio.showingTrackInfo = true;

        radio.infoLoader = null;
        radio.showDialog(2);
    }
}
