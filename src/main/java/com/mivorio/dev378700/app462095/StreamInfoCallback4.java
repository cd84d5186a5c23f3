package com.mivorio.dev378700.app462095;

/**
 * Handles tag info for one item. It removes dialog 3 and fills Radio93656's track-info fields:
 * title and description come from the item, and artist, album and year from the TrackInfo, or
 * empty strings when that is null. It then blanks the stream text, resets the scroll, clears
 * infoLoadTask and shows dialog 2.
 */
final class StreamInfoCallback4 implements TrackInfoListener {
	final Radio93656 radio;
	final AudioItem item;
	StreamInfoCallback4(final Radio93656 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoadTask = null;
		radio.showDialog(2);
	}
}
