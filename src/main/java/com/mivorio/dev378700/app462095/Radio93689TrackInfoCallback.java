package com.mivorio.dev378700.app462095;

/** Fills the track-info fields from the file tags and shows the dialog. */
final class Radio93689TrackInfoCallback implements TrackInfoListener {
    private final Radio93689 radio;
    private final AudioItem item;

    Radio93689TrackInfoCallback(Radio93689 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio93689.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93689.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93689.clearTrackInfoLoader(radio);
        radio.showDialog(2);
    }
}
