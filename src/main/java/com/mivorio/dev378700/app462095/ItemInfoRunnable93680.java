/*
 * Opens dialog 2 for an item with only its title and description filled. Unlike
 * ItemInfoListener93680, it blanks artist, album, year and shoutcast instead of using a lookup
 * result.
 */
package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog without looked-up track details.
 */
final class ItemInfoRunnable93680 implements Runnable {
    final Radio93680 radio;
    final AudioItem item;

    ItemInfoRunnable93680(Radio93680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dismiss loading dialog and show result dialog
        radio.removeDialog(3);
        // With both pending fields cleared, InfoTaskCancelListener finds no task to cancel.
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
