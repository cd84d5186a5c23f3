/*
 * Opens the track info dialog for one item using only its title and description. It closes the
 * loading dialog and clears infoItem and infoLoader on Radio93635. It blanks the other fields and
 * sets scrollY to 0 before showing dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoTaskB implements Runnable {

    final Radio93635 radio;
    final AudioItem item;

    ShowTrackInfoTaskB(Radio93635 anInstance, AudioItem anItem) {
        radio = anInstance;
        item = anItem;
    }

    @Override
    public final void run() {
        // 3 is the loading dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.infoItem = null;
        radio.infoLoader = null;

        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
