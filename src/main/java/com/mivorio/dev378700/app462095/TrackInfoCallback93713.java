/*
 * Fills the activity's track-info fields from a TrackInfo result for one item, after removing
 * dialog 3, then shows dialog 2. Title and description always come from the item, the Shoutcast
 * text is cleared and the scroll offset is reset to 0. The pending track and current task are
 * cleared, so a later cancel finds no task to stop.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback93713 implements TrackInfoListener {
    final Radio93713 radio;
    final AudioItem item;

    TrackInfoCallback93713 (Radio93713 r, AudioItem ai) {
        radio = r;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
	   radio.removeDialog(3);
	   radio.pendingTrack = null;

		radio.trackInfoTitle = item.getTitle();

        // A null result leaves artist, album and year as empty strings.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;

        // The dialog is shown only after every field is set and showingTrackInfo is true.
        radio.showDialog(2);
    }
}
