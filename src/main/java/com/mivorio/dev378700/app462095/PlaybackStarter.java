package com.mivorio.dev378700.app462095;

final class PlaybackStarter implements Runnable {
	final Radio93701 radio;
	final AudioItem item;
	PlaybackStarter(Radio93701 parent, AudioItem item) {
		radio = parent;
		this.item = item;
	}
	@Override
	public void run() {
		radio.removeDialog(3);
		Radio93701.resetTrackInfo(radio);
		// The state is saved right after the reset, before the new fields are filled.
		Radio93701.saveTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoArt = item.getImageUrl();
		Radio93701.refreshTrackInfo(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
