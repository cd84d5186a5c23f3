package com.mivorio.dev378700.app462095;

/**
 * Opens the info dialog with only the title and summary when no lookup data is available.
 */
final class TrackInfoErrorRunnable5 implements Runnable {
    final Radio93647 radio;
    final AudioItem item;

    TrackInfoErrorRunnable5(Radio93647 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        // The loader is reset first, because no result will follow.
        radio.resetTrackInfoLoader();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoSummary = item.getSummary();
        radio.updateTrackInfoView();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
