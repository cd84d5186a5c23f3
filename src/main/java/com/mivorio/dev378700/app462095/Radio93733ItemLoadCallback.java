/*
 * Receives looked-up track info for one playlist item. It clears trackInfoItem and
 * trackInfoLoader, fills the radio's track info fields and shows dialog id 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93733ItemLoadCallback implements TrackInfoListener {

    final Radio93733 radio;
    final AudioItem item;

    Radio93733ItemLoadCallback(final Radio93733 radio, final AudioItem item) {

        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {

        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Cleared before showDialog, so the cancel listener that checks trackInfoLoader finds
        // nothing left to cancel.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
