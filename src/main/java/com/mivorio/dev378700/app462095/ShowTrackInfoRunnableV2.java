package com.mivorio.dev378700.app462095;

/**
 * Fallback when no metadata lookup runs: shows the track info dialog with only title and details
 * filled in.
 */
final class ShowTrackInfoRunnableV2 implements Runnable {
    ShowTrackInfoRunnableV2(Radio93655 helper, AudioItem audioitem) {
        radio = helper;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio93655.clearTrackInfoLoad(radio);
        // Here the view refresh runs before the fields are assigned.
        Radio93655.refreshTrackInfoView(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetails = item.getDetails();
        Radio93655.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        // Fields are set before showing dialog 2 so the dialog reads this item's values.
        radio.showDialog(2);
    }

    private final Radio93655 radio;
    private final AudioItem item;
}
