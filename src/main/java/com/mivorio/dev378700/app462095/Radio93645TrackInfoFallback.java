package com.mivorio.dev378700.app462095;

/** Shows the track-info dialog with only the item's own title and description. */
final class Radio93645TrackInfoFallback implements Runnable {
    private final Radio93645 radio;
    private final AudioItem item;

    Radio93645TrackInfoFallback(Radio93645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio93645.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93645.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio93645.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
