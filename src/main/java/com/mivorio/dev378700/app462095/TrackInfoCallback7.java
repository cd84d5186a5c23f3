/*
 * Fills the track-info fields for one AudioItem from a TrackInfo result and shows dialog 2 on the
 * Radio93703 screen. The title and description always come from the item.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback7 implements TrackInfoListener {
    TrackInfoCallback7(Radio93703 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
	public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio93703.clearPendingTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty instead of null.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93703.resetTrackInfoScrollY(radio);
        // The showing flag is set and the info task is cleared before dialog 2 is shown.
        radio.showingTrackInfo = true;
        Radio93703.clearInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio93703 radio;
    final AudioItem item;
}
