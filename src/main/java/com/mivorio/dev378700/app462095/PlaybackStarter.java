/*
 * Runnable that removes dialog 3, clears the pending request state, fills the parent's track info
 * fields from the item alone and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class PlaybackStarter implements Runnable {
	final Radio93701 radio;
	final AudioItem item;
	PlaybackStarter(Radio93701 parent, AudioItem item) {
		radio = parent;
		this.item = item;
	}
	@Override
	public void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Blanked so values left from an earlier item are not shown.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Zero makes the scroller open at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
