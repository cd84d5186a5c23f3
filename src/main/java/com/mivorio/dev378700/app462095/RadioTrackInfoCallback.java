/*
 * Receives track info for one item on a Radio93681. It removes dialog 3, clears the pending item,
 * fills the trackInfo fields and shows dialog 2. The fields are filled before showDialog so the
 * dialog displays them.
 */
package com.mivorio.dev378700.app462095;

final class RadioTrackInfoCallback implements TrackInfoListener {

	final Radio93681 radio;
	final AudioItem item;
	
	RadioTrackInfoCallback(Radio93681 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		
		radio.removeDialog(3);
        
        radio.pendingItem = null;

        radio.trackInfoTitle = item.getTitle();

    	// With null info the dialog still opens, and artist, album and year are empty.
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
    	
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
    	
		// The loader reference is dropped once its result has arrived.
		radio.infoLoader = null;
        radio.showDialog(2);
	}

}
