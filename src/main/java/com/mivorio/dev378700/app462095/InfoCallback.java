/*
 * Takes track info for one AudioItem, closes dialog 3 and copies year, artist and album into
 * Radio93735, using empty strings when the info is null. It takes the title and description from
 * the item itself, clears the shoutcast text and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class InfoCallback implements TrackInfoListener {
    public void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);

        this.radio.pendingItem = null;

        this.radio.trackInfoTitle = item.getTitle();

        if(trackInfo != null) {
            this.radio.trackInfoYear = trackInfo.getYear();
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
        } else {
            this.radio.trackInfoYear = "";
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = item.getDescription();

        // ScrollTask scrolls to trackInfoScrollY, so resetting it to 0 opens the new info at the
        // top; clearing infoTask marks the lookup as finished.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }

    // Fields

    final Radio93735 radio;
    final AudioItem item;
    
    InfoCallback(final Radio93735 radio, final AudioItem item)
    {
    	this.radio = radio;
    	this.item = item;
    }
}
