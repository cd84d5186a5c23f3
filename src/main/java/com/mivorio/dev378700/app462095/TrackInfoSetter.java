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
		Radio93676.resetTrackInfoState(radio);
		// The state is reset before the dialog is prepared, and the fields are set afterwards.
		Radio93676.prepareTrackInfoDialog(radio);

		// Update field values. 
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		// Set the track image. 
		radio.trackInfoImage = item.getImageUrl();

		// Update fields. 
		Radio93676.showTrackInfoFields(radio);

		// Show the track info dialog. 
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
