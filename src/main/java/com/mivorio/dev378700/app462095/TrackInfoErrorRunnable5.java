/*
 * Shows track info for one AudioItem without fetched details. It removes dialog 3 and clears the
 * pending item and loader. Title and description come from the item, while artist, album, year and
 * stream text are blanked. It then resets the scroll offset, marks info as shown and opens dialog
 * 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Radio93647 radio;
    final AudioItem item;

    TrackInfoErrorRunnable5(Radio93647 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio93647.clearPendingTrackInfoItem(radio);
        Radio93647.clearTrackInfoLoader(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93647.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
