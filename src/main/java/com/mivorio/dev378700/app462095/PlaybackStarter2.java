/*
 * Runnable that removes dialog 3, clears the pending request state, fills the parent's track info
 * fields from the item alone and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class PlaybackStarter2 implements Runnable {
	final Radio93702 radio;
	final AudioItem item;
	PlaybackStarter2(Radio93702 parent, AudioItem item) {
		radio = parent;
		this.item = item;
	}
	@Override
	public void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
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
