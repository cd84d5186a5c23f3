/*
 * Shows dialog id 2 with only the item's title and description. First it closes dialog id 3 and
 * clears the pending item and task. It empties artist, album, year and status text, resets the
 * scroll position and marks the info as showing.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoFallbackRunnable93699 implements Runnable {
    final Radio93699 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable93699(Radio93699 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.pendingTask = null;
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
