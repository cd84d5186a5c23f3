package com.mivorio.dev378700.app462095;

/**
 * Fallback that shows only the item's title and art, with every other field blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
	final Radio93662 activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Radio93662 parent, AudioItem target) {
		this.activity = parent;
		this.item = target;
	}

	@Override
	public final void run() {
		// Dismiss the wait dialog and task
		activity.removeDialog(3);
		Radio93662.access$4200(activity);

		// Minimum, we'll just show the track name
		Radio93662.access$5000(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoArt = item.getArt();

		Radio93662.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
