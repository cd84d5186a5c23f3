/*
 * Shows the track-info dialog built from the item alone. It removes dialog 3, clears the pending
 * track and current task, and leaves artist, album, year and Shoutcast text empty. The title and
 * description come from the item, and the scroll offset returns to 0. showingTrackInfo is set
 * before dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable93713 implements Runnable {
    final Radio93713 radio;
    final AudioItem item;

    TrackInfoRunnable93713 (Radio93713 r, AudioItem ai){
        radio = r;
        item = ai;
    }


    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.currentTask = null;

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
}
