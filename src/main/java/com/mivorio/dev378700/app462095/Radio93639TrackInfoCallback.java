/*
 * Receives looked-up track details for an item, removes dialog 3, fills the track-info fields and
 * shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class Radio93639TrackInfoCallback implements TrackInfoListener {
	Radio93639TrackInfoCallback(final Radio93639 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();

		// A null result blanks artist, album and year instead of failing; title and description
		// always come from the item.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

	private final Radio93639 radio;
	private final AudioItem item;
}
