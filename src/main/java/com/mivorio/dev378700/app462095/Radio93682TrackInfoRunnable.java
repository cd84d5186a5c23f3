/*
 * Opens dialog 2 for an item without fetched details. After dialog 3 is removed and the pending
 * references are cleared, only the title and description are filled and all other fields are
 * blanked.
 */
package com.mivorio.dev378700.app462095;

final class Radio93682TrackInfoRunnable implements Runnable {
	
	final Radio93682 radio;
	final AudioItem item;
	
	Radio93682TrackInfoRunnable(Radio93682 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void run() {
        
		radio.removeDialog(3);

        radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		
        radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();

    	radio.trackInfoScrollY = 0;
    	// Set before showDialog so the listeners can clear it later.
    	radio.showingTrackInfo = true;
    	
        radio.showDialog(2);
	}
}
