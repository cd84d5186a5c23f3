/*
 * Opens the Radio93689 track-info dialog with only the item's title and description. It closes
 * dialog 3, clears the pending item and loader, blanks artist, album, year and stream stats,
 * resets scroll and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ResetTrackDisplayTask implements Runnable {
    final Radio93689 radio;

    final AudioItem item;

    ResetTrackDisplayTask(Radio93689 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio93689.clearPendingTrackItem(radio);
        // The loader is cleared before the fields are set.
        Radio93689.clearTrackInfoLoader(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93689.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // Every field is set before dialog 2 opens, so no earlier track's values remain.
        radio.showDialog(2);
    }
}
