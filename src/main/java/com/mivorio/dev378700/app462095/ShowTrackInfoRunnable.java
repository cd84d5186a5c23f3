/*
 * Shows dialog 2 for an item using only its title and description. It first removes dialog 3 and
 * clears the pending item and info task, so no other path is still waiting.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(Radio93703 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
	public final void run() {
        radio.removeDialog(3);
        Radio93703.clearPendingTrackInfoItem(radio);
        Radio93703.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // Every metadata field is blanked so values from an earlier track do not carry over.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93703.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio93703 radio;
    final AudioItem item;
}
