/*
 * Turns looked-up metadata for a playlist item into the track info dialog. It removes dialog 3,
 * drops the pending item, fills the fields and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class PlaylistTrackInfoCallbackV2 implements TrackInfoListener {
    PlaylistTrackInfoCallbackV2(Radio93655 helper, AudioItem source) {
        radio = helper;
        item = source;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year so no earlier item's values remain.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll resets to the top, and asyncLoadTask is cleared so a later cancel has no task to
        // stop.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.asyncLoadTask = null;
        radio.showDialog(2);
    }

    private final Radio93655 radio;
    private final AudioItem item;
}
