/*
 * Shows dialog 2 for an item with only its title and image filled in, after removing dialog 3 and
 * clearing the pending track and the loader. Artist, album, year and status text are reset to
 * empty strings.
 */
package com.mivorio.dev378700.app462095;

/* 
 * Runnable class for displaying track information
 */
final class ShowTrackRunnable2 implements Runnable {
	final Radio93730 radio;
	final AudioItem item;
	
	ShowTrackRunnable2(Radio93730 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		radio.infoLoader = null;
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
