/*
 * Handles fetched track info for one audio item. It removes dialog 3, clears the pending item,
 * fills the Radio93682 trackInfo fields and shows dialog 2. Every field is set before showDialog,
 * so the dialog reads the new values.
 */
package com.mivorio.dev378700.app462095;

final class Radio93682TrackInfoCallback implements TrackInfoListener {

	final Radio93682 radio;
	final AudioItem item;
	
	Radio93682TrackInfoCallback(Radio93682 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		
		radio.removeDialog(3);
        
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();

    	// A null result still opens the dialog, with artist, album and year left blank.
    	if (info != null) {
    		
    		radio.trackInfoArtist = info.getArtist();
    		radio.trackInfoAlbum = info.getAlbum();
    		radio.trackInfoYear = info.getYear();
    	}
    	else {
    		radio.trackInfoArtist = "";
    		radio.trackInfoAlbum = "";
    		radio.trackInfoYear = "";
    	}
    	
		radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
    	
    	// Each newly shown item starts scrolled to the top.
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
    	
		radio.trackInfoTask = null;
        radio.showDialog(2);
	}

}
