package com.mivorio.dev378700.app462095;

/**
 * Fills the track info fields of Radio93645 from a loaded TrackInfo for one playlist item and
 * opens the track info dialog.
 */
final class TrackInfoLoadedListener implements TrackInfoListener {

    final AudioItem item;
    final Radio93645 radio;

    TrackInfoLoadedListener(Radio93645 anInstance, AudioItem anItem) {
        radio = anInstance;
        item = anItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo theInfo) {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        Radio93645.clearTrackInfoItem(radio);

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

        Radio93645.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;

        Radio93645.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
