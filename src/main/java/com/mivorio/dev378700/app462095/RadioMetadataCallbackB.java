/*
 * Receives a TrackInfo for one AudioItem and copies its artist, album and year into the Radio93726
 * track-info fields. It then clears the pending lookup references, closes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallbackB implements TrackInfoListener {

	final Radio93726 radio;
	final AudioItem item;

    RadioMetadataCallbackB(Radio93726 container, AudioItem audioitem) {
		radio = container;
		item = audioitem;
	}

	@Override
    public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		
		radio.trackInfoItem = null;

       radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the item title and blank artist, album and
        // year.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
		// The stream status block is blanked because this path carries no stream data.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getImage();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
