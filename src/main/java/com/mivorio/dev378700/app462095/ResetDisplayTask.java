package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class ResetDisplayTask implements Runnable {
    public void run() {
        radio.removeDialog(3);

        radio.clearInfoTask();

        // Prepared before the fields are set, unlike the callbacks, which prepare afterwards.
        radio.prepareTrackInfoDialog();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoSongTitle = "";
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoStreamStats = "";
        radio.trackInfoDescription = item.getDescription();

        radio.refreshTrackInfo();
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
