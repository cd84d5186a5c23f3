/*
 * Shows Radio93638's track-info dialog from the item alone. It removes dialog 3, drops the pending
 * task and item, copies the title and image, and empties artist, album, year and stream text.
 */
package com.mivorio.dev378700.app462095;

/**
 * Posts the basic secondary track-info dialog for a playlist item.
 */
final class SecondaryItemInfoRunnable implements Runnable {

    final Radio93638 radio;
    final AudioItem item;

    SecondaryItemInfoRunnable(Radio93638 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);

        radio.gettingTrackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();

        // Reset so the new dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
