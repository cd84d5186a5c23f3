package com.mivorio.dev378700.app462095;

/** Shows the track-info dialog with only the item's own title and description. */
final class Radio93680LoadErrorRunnable implements Runnable {
    private final Radio93680 radio;
    private final AudioItem item;

    Radio93680LoadErrorRunnable(Radio93680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
