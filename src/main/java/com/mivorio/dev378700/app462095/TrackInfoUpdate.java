package com.mivorio.dev378700.app462095;

/**
 * Runs on the UI thread once track info is known to be unavailable, and shows the dialog with only
 * the item's title and image.
 */
final class TrackInfoUpdate implements Runnable {

	final Radio93668 radio;
	final AudioItem item;

	TrackInfoUpdate(final Radio93668 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Prepare the track info dialog. 
		Radio93668.access$4200(radio);
		// The state is reset before the dialog is prepared, and the fields are assigned only after
		// both steps.
		Radio93668.access$5000(radio);

		// Update field values. 
		radio.trackInfoTitle = item.getTitle();
		// Blank strings rather than nulls, so the shown fields hold no values left over from an
		// earlier track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		// Set the track image. 
		radio.trackInfoDescription = item.getImage();

		// Update fields. 
		Radio93668.access$4600(radio);

		// Show the track info dialog. 
		radio.showingTrackInfo = true;
		// The flag is set before showDialog, so listeners on the dialog can clear it.
		radio.showDialog(2);
	}
}
