/*
 * Replaces loading dialog 3 with track-info dialog 2. The title and image come from the item, and
 * artist, album and year come from the loaded info. A null info leaves those three fields empty
 * but still shows the dialog.
 */
package com.mivorio.dev378700.app462095;

/**
 * Callback invoked when track metadata has been loaded for Radio93638.
 * It updates the track info fields and displays the metadata dialog.
 */
final class SecondaryMetadataCallback implements TrackInfoListener {

    final Radio93638 radio;
    final AudioItem item;

    SecondaryMetadataCallback(Radio93638 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);

        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Stream statistics are not part of this dialog, so the stream text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing the task marks the load as finished, so SecondaryCancelTaskListener then has
        // nothing to cancel.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
