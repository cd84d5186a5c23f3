/*
 * Removes dialog 3, clears the radio's info item and task, and shows dialog 2 with only the item's
 * title and description. Artist, album, year and stream text are blanked.
 */
package com.mivorio.dev378700.app462095;

final class ResetMetadataTask implements Runnable {

	final AudioItem item;
	final Radio93694 radio;

	ResetMetadataTask(Radio93694 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.infoItem = null;
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
