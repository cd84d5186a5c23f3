/*
 * Handles a TrackInfo result for one AudioItem on a Radio93646 activity. It removes dialog 3,
 * drops trackInfoItem and trackInfoTask, and takes title and description from the item. Artist,
 * album and year are copied from the result, or blanked when it is null. It then clears the stream
 * text, resets trackInfoScrollY to 0 and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoResultListener implements TrackInfoListener {
    final Radio93646 radio;
    final AudioItem item;

    TrackInfoResultListener(Radio93646 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackTitle = item.getTitle();
        if (result != null) {
            radio.trackArtist = result.getArtist();
            radio.trackAlbum = result.getAlbum();
            radio.trackYear = result.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
