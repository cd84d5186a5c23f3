/*
 * Turns looked-up metadata for a playlist item into the track info dialog. It removes dialog 3,
 * clears the load state, fills the track info fields and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class PlaylistTrackInfoCallback implements ShowResultListener {
    PlaylistTrackInfoCallback(Radio93654 helper, AudioItem source) {
        radio = helper;
        item = source;
    }

    @Override
    public final void onResult(MetadataResult result) {
        radio.removeDialog(3);
        Radio93654.clearTrackInfoLoad(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty instead of holding values from an
        // earlier item.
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
        radio.trackInfoDetails = item.getDetails();
        // All fields are set before prepareTrackInfo and showDialog, so both see this item's
        // values.
        Radio93654.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio93654.refreshTrackInfoView(radio);
        radio.showDialog(2);
    }

    private final Radio93654 radio;
    private final AudioItem item;
}
