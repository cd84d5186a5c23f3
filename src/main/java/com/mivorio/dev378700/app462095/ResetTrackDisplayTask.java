package com.mivorio.dev378700.app462095;

final class ResetTrackDisplayTask implements Runnable {
    final Radio93650 radio;

    final AudioItem item;

    ResetTrackDisplayTask(Radio93650 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Shows the dialog with title and summary only, for when detailed info is not fetched.
        radio.removeDialog(3);
        Radio93650.resetTrackInfo(radio);
        // The refresh runs before the fields are set; prepareTrackInfo below uses the new values.
        Radio93650.refreshTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.shoutcastInfo = "";
        radio.trackInfoSummary = item.getSummary();
        Radio93650.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
