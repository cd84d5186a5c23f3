/*
 * Shows Radio93646's track info using only the AudioItem. It removes dialog 3 and drops
 * trackInfoItem and trackInfoTask. Title and description are set, while artist, album, year and
 * stream text are blanked. It then zeroes the scroll offset, marks info as showing and opens
 * dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoUpdateRunnable implements Runnable {
    final Radio93646 radio;
    final AudioItem item;

    TrackInfoUpdateRunnable(Radio93646 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
