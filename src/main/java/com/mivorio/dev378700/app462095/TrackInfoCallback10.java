/*
 * Fills the activity's track-info fields from fetched track details for one item and shows dialog
 * 2. It first removes dialog 3 and clears the pending item. It then resets the scroll position,
 * sets showingTrackInfo and clears the pending task.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback10
    implements TrackInfoListener {

    TrackInfoCallback10(Radio93636 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of failing.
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
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }

    final Radio93636 radio;
    final AudioItem item;
}
