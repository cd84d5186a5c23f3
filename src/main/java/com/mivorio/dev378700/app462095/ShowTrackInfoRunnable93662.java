/*
 * Runnable that, when run, clears pendingTrack and infoTask on the Radio93662 activity. It then
 * fills the activity's track-info fields with the item's title only, blanking artist, album, year
 * and status text, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable93662 implements Runnable {
	final Radio93662 activity;
	final AudioItem item;

	ShowTrackInfoRunnable93662(Radio93662 parent, AudioItem target) {
		this.activity = parent;
		this.item = target;
	}

	@Override
	public final void run() {
		// Dismiss the wait dialog and task
		activity.removeDialog(3);
		activity.pendingTrack = null;

		// Minimum, we'll just show the track name
		activity.infoTask = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getImage();

		// Each new result starts at scroll position 0.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
