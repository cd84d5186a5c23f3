package com.mivorio.dev378700.app462095;

final class TrackDetailsResultListener implements TrackInfoListener {
    final Radio93650 radio;

    final AudioItem item;

    TrackDetailsResultListener(Radio93650 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        // The progress dialog is closed first and old fields reset before new ones are filled.
        radio.removeDialog(3);
        Radio93650.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with title and summary only.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Track lookups have no stream stats, so the stream info block is emptied.
        radio.shoutcastInfo = "";
        radio.trackInfoSummary = item.getSummary();
        Radio93650.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio93650.refreshTrackInfo(radio);
        radio.showDialog(2);
    }
}
