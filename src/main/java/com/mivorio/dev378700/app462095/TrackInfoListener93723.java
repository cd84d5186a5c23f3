package com.mivorio.dev378700.app462095;

/**
 * Receives the track info for an item of Radio93723 and shows it in the track
 * info dialog.
 */
final class TrackInfoListener93723 implements TrackInfoListener {
	/**
	 * This matches the stream listener: remove dialog 3, stop track info updates, fill the fields,
	 * stop stream info updates, then show dialog 2.
	 */
	@Override
	public void onTrackInfo(TrackInfo info) {
		// Remove the blocking dialog.
		radio.removeDialog(3);

		// Stop receving updates.
		radio.gettingTrackItem = null;

		// Set up the content for the dialog to be displayed when it gets shown.
		radio.trackInfoTitle = item.getTitle();

		// A null info leaves the artist, album and year empty instead of keeping old values.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Track info carries no stream stats, so the stream text from earlier is cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getImage();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;

		radio.loadTask = null;

		radio.showDialog(2);
	}

	/**
	 * The AudioItem for which to get the track info.
	 */
	final AudioItem item;

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	TrackInfoListener93723(Radio93723 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
