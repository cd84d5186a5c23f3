/*
 * Shows track info for one item without any lookup. It removes dialog id 3, clears trackInfoItem
 * and trackInfoLoader, sets only the title and a description taken from the item's image value,
 * leaves the other fields empty, resets the scroll offset and opens dialog id 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93733ShowInfoRunnable implements Runnable {

    final AudioItem item;
    final Radio93733 radio;

    Radio93733ShowInfoRunnable(final Radio93733 radio, final AudioItem item) {

        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {

        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoLoader = null;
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
