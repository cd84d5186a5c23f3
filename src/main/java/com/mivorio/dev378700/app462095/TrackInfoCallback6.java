/*
 * Track info callback that removes dialog 3, fills the parent's track info fields from the item
 * and the returned artist, album and year, then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback6 implements TrackInfoListener {
	final Radio93701 radio;
	final AudioItem item;
	TrackInfoCallback6(Radio93701 parent, AudioItem item) {
		radio = parent;
		this.item = item;
	}
	@Override
	public void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year rather than keeping an earlier item's
		// values.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared because this path gets no stream metadata.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
