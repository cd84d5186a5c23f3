/*
 * Fills the Radio93730 track-info fields from a TrackInfo result and shows dialog 2. It first
 * removes dialog 3 and clears the pending track; infoLoader is cleared just before showing.
 */
package com.mivorio.dev378700.app462095;

/* 
 * Callback for track information
 */
final class TrackDetailsCallback implements TrackInfoListener {
	final Radio93730 radio;
	final AudioItem item;
	
	TrackDetailsCallback(Radio93730 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Status text is reset so stream metadata from an earlier track does not show.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoader = null;
		radio.showDialog(2);
	}
}
