/*
 * Shows dialog 2 for a Radio93681 item using only its title and description. It first removes
 * dialog 3 and clears the pending item and loader, and it blanks every other info field.
 */
package com.mivorio.dev378700.app462095;

final class RadioTrackInfoRunnable implements Runnable {
	
	final Radio93681 radio;
	final AudioItem item;
	
	RadioTrackInfoRunnable(Radio93681 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void run() {
        
		radio.removeDialog(3);

        radio.pendingItem = null;
		radio.infoLoader = null;
		
        radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();

    	// The dialog starts at the top.
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
    	
        radio.showDialog(2);
	}
}
