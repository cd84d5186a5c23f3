/*
 * Opens dialog 2 for an item with only its title and description after closing dialog 3 and
 * clearing the pending item and task.
 */
package com.mivorio.dev378700.app462095;

final class Radio93721TrackInfoFallback implements Runnable {
	
	private final Radio93693 radio;
	private final AudioItem item;
	
	Radio93721TrackInfoFallback(Radio93693 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public final void run() {
		radio.removeDialog(3);
    	
    	radio.pendingTrackInfoItem = null;
    	radio.trackInfoTask = null;
    	
    	// Artist, album, year and stream info are always empty here, and the scroll position
    	// restarts at 0.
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
