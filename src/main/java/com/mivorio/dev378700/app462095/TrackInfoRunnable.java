/*
 * Shows the track-info dialog for an item without loaded tags. It removes dialog 3, drops the
 * loader and pending item, and fills title and description from the item with the other fields
 * empty. It then resets the scroll to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable implements Runnable {
    final Radio93633 radio;
    final AudioItem item;

    TrackInfoRunnable(Radio93633 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
