/*
 * Swaps the loading dialog for the track-info dialog. It removes dialog 3, takes the title and
 * image from the item and artist, album and year from the loaded info, then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

/**
 * Callback invoked when track metadata has been loaded.
 * It updates Radio93637's track info fields and then displays the
 * metadata dialog.
 */
final class MetadataLoadedCallback implements TrackInfoListener {

    final Radio93637 radio;
    final AudioItem item;

    MetadataLoadedCallback(Radio93637 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year left empty.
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

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing loadTask marks the load as finished, so a later cancel listener finds no task
        // to cancel.
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
