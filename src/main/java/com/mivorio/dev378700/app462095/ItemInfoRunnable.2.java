package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog without looked-up track details.
 */
final class ItemInfoRunnable implements Runnable {
    final Radio93663 radio;
    final AudioItem item;

    ItemInfoRunnable(Radio93663 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dismiss loading dialog and show result dialog
        radio.removeDialog(3);
        Radio93663.clearTrackInfo(radio);
        // State is reset here before the fields are filled, unlike the listener path, which resets
        // after the labels refresh.
        Radio93663.resetTrackInfoState(radio);
        // Only the item's own title and image are shown; artist, album and year stay blank.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio93663.refreshTrackInfoLabels(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
