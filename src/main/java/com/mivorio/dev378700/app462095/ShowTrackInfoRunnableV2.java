/*
 * Shows the track info dialog for an item without fetched metadata, filling only the title and
 * description and blanking the other fields.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnableV2 implements Runnable {
    ShowTrackInfoRunnableV2(Radio93655 helper, AudioItem audioitem) {
        radio = helper;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Clearing the pending item and the task means a later cancel finds nothing to stop;
        // scroll starts at the top.
        radio.pendingTrackItem = null;
        radio.asyncLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio93655 radio;
    private final AudioItem item;
}
