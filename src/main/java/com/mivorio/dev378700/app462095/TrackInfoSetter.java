package com.mivorio.dev378700.app462095;

/**
 * Shows the track info with the title and image only, after the progress dialog closes.
 */
final class TrackInfoSetter implements Runnable {

	final Radio93676 radio;
	final AudioItem item;

	TrackInfoSetter(final Radio93676 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Prepare the track info dialog. 
		radio.pendingTrack = null;
		// The state is reset before the dialog is prepared, and the fields are set afterwards.
		radio.trackInfoTask = null;

		// Update field values. 
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		// Set the track image. 
		radio.trackInfoDescription = item.getImage();

		// Update fields. 
		radio.trackInfoScrollY = 0;

		// Show the track info dialog. 
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
