/*
 * Receives the loaded tags for an item, removes dialog 3, fills the Radio93633 track-info fields
 * from the item and the tags, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback9 implements TrackInfoListener {
    final Radio93633 radio;
    final AudioItem item;

    TrackInfoCallback9(Radio93633 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null info leaves artist, album and year empty, so values from an earlier track do not
        // carry over.
        if(info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Scrolling restarts at the top for the new info, and the loader reference is dropped
        // because it has delivered.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
    }
}
