package com.mivorio.dev378700.app462095;

/** Shows the track-info dialog with only the item's own title and description. */
final class Radio93689TrackInfoFallback implements Runnable {
    private final Radio93689 radio;
    private final AudioItem item;

    Radio93689TrackInfoFallback(Radio93689 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio93689.clearPendingTrackItem(radio);
        Radio93689.clearTrackInfoLoader(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93689.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
