package com.mivorio.dev378700.app462095;

/**
 * Fills in the track info from the metadata lookup, leaving blanks when there is no result.
 */
final class AudioInfoCallback implements TrackInfoListener {

	final Radio93676 radio;
	final AudioItem item;

	AudioInfoCallback(final Radio93676 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Prepare the track info dialog. 
		radio.pendingTrack = null;

		// Update metadata entries. 
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves the artist, album and year blank while keeping the item's title.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Remove other metadata fields. 
		radio.trackInfoShoutcast = "";

		// Set the track image. 
		radio.trackInfoDescription = item.getImage();

		// Update fields. 
		radio.trackInfoScrollY = 0;

		// Show the track info dialog. 
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
