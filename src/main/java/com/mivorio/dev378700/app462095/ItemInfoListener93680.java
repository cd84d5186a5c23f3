/*
 * Handles a finished track info lookup for a Radio93680. It closes dialog 3, copies artist, album
 * and year from the result, or empty strings when info is null, fills title and description from
 * the item, and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog once the track info lookup has finished.
 */
final class ItemInfoListener93680 implements TrackInfoListener {
    final Radio93680 radio;
    final AudioItem item;

    ItemInfoListener93680(Radio93680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dismiss loading dialog and show result dialog
        radio.removeDialog(3);
        // Together with trackInfoTask below, this clears the pending lookup, so
        // InfoTaskCancelListener, which acts only while trackInfoTask is non-null, does nothing
        // afterwards.
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();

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
        radio.trackInfoDescription = item.getImage();
        // Reset so ScrollRunnable shows the new info from its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
