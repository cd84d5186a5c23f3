/*
 * Ends the pending info load by removing dialog 3 and clearing pendingInfoItem and infoLoadTask.
 * It fills the track-info fields from the item alone, blanking artist, album, year and stream
 * text, resets the scroll to the top, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

// Show a simple dialog with the item's own title and description
final class ShowInfoRunnable2 implements Runnable {
	final Radio93656 radio;
	final AudioItem item;
	ShowInfoRunnable2(final Radio93656 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		radio.infoLoadTask = null;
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
