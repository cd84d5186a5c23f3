/*
 * Opens the track info dialog for one item using only its title and description. It closes the
 * loading dialog and clears the pending item and task on Radio93645. It then blanks artist, album,
 * year and stream fields and resets the scroll, and only after that shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoTask3 implements Runnable {

    final AudioItem item;
    final Radio93645 radio;

    ShowTrackInfoTask3(Radio93645 anInstance, AudioItem anItem) {
        radio = anInstance;
        item = anItem;
    }

    @Override
    public final void run() {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        Radio93645.clearTrackInfoItem(radio);
        Radio93645.clearTrackInfoTask(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio93645.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
