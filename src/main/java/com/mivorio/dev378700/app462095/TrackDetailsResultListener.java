/*
 * Handles the track-details result for Radio93689. It closes dialog 3, clears the pending item and
 * sets title and description from the item and artist, album and year from the TrackInfo. It then
 * blanks stream stats, resets scroll, clears the loader and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackDetailsResultListener implements TrackInfoListener {
    final Radio93689 radio;

    final AudioItem item;

    TrackDetailsResultListener(Radio93689 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio93689.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings instead of failing.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93689.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93689.clearTrackInfoLoader(radio);
        radio.showDialog(2);
    }
}
