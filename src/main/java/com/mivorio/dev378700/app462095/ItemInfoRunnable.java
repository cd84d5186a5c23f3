/*
 * Shows Radio93637's track-info dialog using only what the item itself holds. It first removes
 * dialog 3 and drops any pending metadata load. The title and image come from the item, while
 * artist, album, year and stream text are left empty.
 */
package com.mivorio.dev378700.app462095;

/**
 * Posts the basic Radio93637 track-info dialog for a playlist item.
 */
final class ItemInfoRunnable implements Runnable {

    final Radio93637 radio;
    final AudioItem item;

    ItemInfoRunnable(Radio93637 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.loadTask = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();

        // Reset so the dialog opens scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
