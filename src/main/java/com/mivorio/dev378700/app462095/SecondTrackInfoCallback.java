/*
 * Turns a track-info lookup for one item into the track-info fields of Radio93739, then opens the
 * track-info dialog. The title and description always come from the item. Artist, album and year
 * come from the result, or are blank when it is null. The Shoutcast text is always blank, and the
 * scroll restarts at the top.
 */
package com.mivorio.dev378700.app462095;

final class SecondTrackInfoCallback implements TrackInfoListener {
    final Radio93739 radio;
    final AudioItem item;

    SecondTrackInfoCallback(final Radio93739 input_radio, final AudioItem input_item) {
        this.radio = input_radio;
        this.item = input_item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        // close the loading dialog
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;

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

        this.radio.pendingTask = null;

        // show the track info dialog
        this.radio.showDialog(2);
    }
}
