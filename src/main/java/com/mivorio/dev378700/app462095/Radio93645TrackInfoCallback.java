package com.mivorio.dev378700.app462095;

/** Fills the track-info fields from the file tags and shows the dialog. */
final class Radio93645TrackInfoCallback implements TrackInfoListener {
    private final Radio93645 radio;
    private final AudioItem item;

    Radio93645TrackInfoCallback(Radio93645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio93645.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93645.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio93645.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
