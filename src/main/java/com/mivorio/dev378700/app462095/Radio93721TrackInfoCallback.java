/*
 * Receives the track info result for one AudioItem, closes dialog 3 and clears the pending item,
 * fills the Radio93693 trackInfo fields from the item and the result, and opens dialog 2 with the
 * scroll reset to 0.
 */
package com.mivorio.dev378700.app462095;

final class Radio93721TrackInfoCallback implements TrackInfoListener {
	
	private final Radio93693 radio;
	private final AudioItem item;
	
	Radio93721TrackInfoCallback(Radio93693 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		radio.removeDialog(3);
		
    	radio.pendingTrackInfoItem = null;
    	
    	radio.trackInfoTitle = item.getTitle();
    	// A null result still opens dialog 2, with artist, album and year empty.
    	if (result != null) {
    		radio.trackInfoArtist = result.getArtist();
    		radio.trackInfoAlbum = result.getAlbum();
    		radio.trackInfoYear = result.getYear();
    	} else {
    		radio.trackInfoArtist = "";
    		radio.trackInfoAlbum = "";
    		radio.trackInfoYear = "";
    	}
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
    	
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
    	
    	// The task is nulled only after every field is set, just before dialog 2 opens.
    	radio.trackInfoTask = null;
    	radio.showDialog(2);
	}
}
