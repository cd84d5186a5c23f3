/*
 * Removes dialog 3 and clears the pending item and task, then blanks artist, album, year and
 * stream status. It fills the title and description from the item, resets the scroll position to
 * the top and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93639ResetTrackInfoTask implements Runnable {
	Radio93639ResetTrackInfoTask(final Radio93639 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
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

	private final Radio93639 radio;
	private final AudioItem item;
}
