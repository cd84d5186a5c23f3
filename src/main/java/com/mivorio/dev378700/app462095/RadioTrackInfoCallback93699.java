/*
 * Handles a finished track-info lookup for one item. It closes dialog id 3, copies title and
 * description from the item, and copies artist, album and year from the result, using empty
 * strings for a null result. It clears the stream-status text, scrolls to the top, marks the info
 * as shown and opens dialog id 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioTrackInfoCallback93699 implements TrackInfoListener {
    final Radio93699 radio;
    final AudioItem item;

    RadioTrackInfoCallback93699(Radio93699 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // With pendingTask cleared, a later cancel of the loading dialog has nothing to stop.
        this.radio.pendingTask = null;
        this.radio.showDialog(2);
    }
}
