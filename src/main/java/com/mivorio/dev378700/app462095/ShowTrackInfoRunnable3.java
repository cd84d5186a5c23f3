/*
 * Shows the track info dialog for an item without fetched metadata. Only the title and details are
 * filled; artist, album, year and stream fields are blanked.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable3 implements Runnable {
    ShowTrackInfoRunnable3(Radio93654 helper, AudioItem item) {
        radio = helper;
        source = item;
    }

    @Override
    public final void run() {
        // The load state is cleared and the view refreshed before the fields change, and
        // prepareTrackInfo then runs on the new values.
        radio.removeDialog(3);
        Radio93654.clearTrackInfoLoad(radio);
        Radio93654.refreshTrackInfoView(radio);
        radio.trackInfoTitle = source.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = source.getDetails();
        Radio93654.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio93654 radio;
    private final AudioItem source;
}
