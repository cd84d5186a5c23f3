/*
 * Completion callback for a track-info lookup. It closes dialog 3 and copies the item's title and
 * description into Radio93692's track-info fields, along with the artist, album and year from the
 * lookup. It then shows dialog 2. A null result blanks artist, album and year instead of failing.
 */
package com.mivorio.dev378700.app462095;

final class AltRadioMetadataListener implements TrackInfoListener {
	final Radio93692 radio;
	final AudioItem item;
	
	AltRadioMetadataListener(Radio93692 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}
	
	public final void onTrackInfo(TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.pendingItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			Radio93692 t = this.radio;
			this.radio.trackInfoAlbum = "";
			t.trackInfoArtist = "";
			t.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// Everything, including the scroll reset to the top and the cleared task, is set before
		// showDialog(2) runs.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
	    this.radio.pendingItemTask = null;
		this.radio.showDialog(2);
	}
};
