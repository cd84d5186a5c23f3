package com.mivorio.dev378700.app462095;

/**
 * This class implements the Runnable interface in order to show the track info
 * dialog with only the item's title and image.
 */
final class ShowTrackInfoRunnable93723 implements Runnable {
	/**
	 * This is the fallback display. Both update sources stop, so a late reply cannot overwrite
	 * these fields.
	 */
	@Override
	public void run() {
		radio.removeDialog(3);

		// Stop receving updates.
		radio.gettingTrackItem = null;
		radio.loadTask = null;

		radio.trackInfoTitle = item.getTitle();

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getImage();

		radio.trackInfoScrollY = 0;
		// The flag is set before the dialog is shown. The cancel and click listeners clear it
		// again.
		radio.showingTrackInfo = true;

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

	ShowTrackInfoRunnable93723(Radio93723 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
