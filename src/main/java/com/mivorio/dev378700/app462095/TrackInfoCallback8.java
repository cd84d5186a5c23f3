/*
 * Fills the track-info fields of Radio93738 from one item and its looked-up TrackInfo, then opens
 * the track-info dialog. The loading dialog and the pending item are cleared first. A null
 * TrackInfo leaves artist, album and year blank, while the title and description always come from
 * the item. trackInfoTask is cleared only after every field is set.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback8 implements TrackInfoListener {
    final Radio93738 radio;
    final AudioItem item;

    TrackInfoCallback8(final Radio93738 input_radio, final AudioItem input_item) {
        this.radio = input_radio;
        this.item = input_item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        // close the loading dialog
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        this.radio.trackInfoTitle = this.item.getTitle();

        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";

        this.radio.trackInfoDescription = this.item.getDescription();

        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        this.radio.trackInfoTask = null;

        // show the track info dialog
        this.radio.showDialog(2);
    }
}
