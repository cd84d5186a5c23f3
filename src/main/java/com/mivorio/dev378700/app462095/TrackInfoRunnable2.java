/*
 * Shows track info for one item with no fetched details: it removes dialog 3 and clears the
 * pending item and task. It uses only the item's title and image, blanks every other field, resets
 * the scroll position, sets showingTrackInfo, then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable2
    implements Runnable {

    TrackInfoRunnable2(Radio93636 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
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

    final Radio93636 radio;
    final AudioItem item;
}
