/*
 * Receives TrackInfo for one AudioItem and fills Radio93647's track-info fields before opening
 * dialog 2. Dialog 3 is removed and the pending item cleared first. Title and description always
 * come from the item, and stream text is blanked. A null result leaves artist, album and year
 * empty, and the loader is cleared just before display.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoResultCallback implements TrackInfoListener {
    final Radio93647 radio;
    final AudioItem item;

    TrackInfoResultCallback(Radio93647 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        Radio93647.clearPendingTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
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
        Radio93647.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93647.clearTrackInfoLoader(radio);
        radio.showDialog(2);
    }
}
