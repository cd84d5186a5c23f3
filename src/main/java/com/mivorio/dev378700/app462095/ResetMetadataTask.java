package com.mivorio.dev378700.app462095;

/**
 * Fallback path that shows dialog 2 with only the item's title and link and blanks all other
 * fields.
 */
final class ResetMetadataTask implements Runnable {

	final AudioItem item;
	final Radio93694 radio;

	ResetMetadataTask(Radio93694 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Closes the loading dialog before the info dialog opens.
		radio.removeDialog(3);
		Radio93694.access$4200(radio);
		Radio93694.access$5000(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoLink = item.getLink();
		Radio93694.access$4600(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
