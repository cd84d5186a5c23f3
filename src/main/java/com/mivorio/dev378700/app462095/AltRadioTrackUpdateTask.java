/*
 * Runnable that shows dialog 2 with only the item's title and description. It closes dialog 3,
 * clears the pending lookup state, blanks artist, album, year and status text, resets the scroll
 * and sets showingTrackInfo.
 */
package com.mivorio.dev378700.app462095;

final class AltRadioTrackUpdateTask implements Runnable {
	final Radio93692 radio;
	final AudioItem item;
	
	AltRadioTrackUpdateTask(Radio93692 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}
	
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingItem = null;
		this.radio.pendingItemTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		String string = "";
		this.radio.trackInfoAlbum = string;
		this.radio.trackInfoArtist = string;
		this.radio.trackInfoYear = string;
		this.radio.trackInfoShoutcast = string;
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
};
