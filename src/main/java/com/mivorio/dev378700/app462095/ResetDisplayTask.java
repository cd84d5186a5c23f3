/*
 * Shows the track info dialog for an item using only its title and description. It removes dialog
 * 3, clears the pending item and infoTask, blanks year, artist, album and shoutcast text, resets
 * the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ResetDisplayTask implements Runnable {
    public void run() {
        radio.removeDialog(3);

        radio.pendingItem = null;

        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoYear = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    // Fields
    
    final Radio93735 radio;
    final AudioItem item;
    
    // Constructor
    
    ResetDisplayTask(final Radio93735 radio, final AudioItem item)
    {
    	this.radio = radio;
    	this.item = item;
    }
}
