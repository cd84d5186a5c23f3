/*
 * Opens the track-info dialog on a Radio93726 for one AudioItem with only its title and image. It
 * closes dialog 3, clears the pending lookup references, blanks every other info field and resets
 * the scroll to the top before showing dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioResetRunnable implements Runnable {

	final Radio93726 radio;
	final AudioItem item;
	
    RadioResetRunnable(Radio93726 container, AudioItem audioitem) {
		radio = container;
		item = audioitem;
	}

	@Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
