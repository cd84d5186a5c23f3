/*
 * Opens dialog 2 for one AudioItem with only its title and image. It first removes dialog 3 and
 * clears the pending item and task, and blanks artist, album, year and shoutcast text so nothing
 * from a previous item remains.
 */
package com.mivorio.dev378700.app462095;

final class ShowInfoRunnable implements Runnable {
    final Radio93719 radio;
    final AudioItem item;

    ShowInfoRunnable(Radio93719 paramRadio93719, AudioItem paramAudioItem) {
        radio = paramRadio93719;
        item = paramAudioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio93719.clearPendingTrackItem(radio);
        Radio93719.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio93719.resetTrackInfoScrollY(radio);
        // The scroll reset and flag are set before showDialog, matching the metadata and track
        // info listeners.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
