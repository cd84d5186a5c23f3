/*
 * Receives track information for an item on Radio93697. It removes dialog 3, fills the radio's
 * title, artist, album, year and description fields, clears the loader, then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallback2
    implements TrackInfoListener {

    final AudioItem item;
    final Radio93697 radio;


	RadioMetadataCallback2(Radio93697 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows dialog 2, with empty artist, album and year, so the title and
        // description appear alone.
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
        // Scroll goes back to 0, and the flags are set before showDialog so they are in place when
        // it runs.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
