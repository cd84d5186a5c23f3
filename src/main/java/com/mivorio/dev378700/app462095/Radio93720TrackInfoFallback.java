/*
 * Opens dialog 2 for an item with only its title and description after closing dialog 3 and
 * clearing the pending item and load task.
 */
package com.mivorio.dev378700.app462095;

final class Radio93720TrackInfoFallback implements Runnable {
	
	private final Radio93720 radio;
	private final AudioItem item;
	
	Radio93720TrackInfoFallback(Radio93720 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	public final void run() {
		radio.removeDialog(3);
    	
    	Radio93720.clearPendingItem(radio);
    	Radio93720.clearInfoLoadTask(radio);
    	
    	// Artist, album, year and stream info are always empty on this path, and the scroll
    	// position starts from the reset value.
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
    	
    	Radio93720.resetTrackInfoScrollY(radio);
    	radio.showingTrackInfo = true;
    	
    	radio.showDialog(2);
	}
}
