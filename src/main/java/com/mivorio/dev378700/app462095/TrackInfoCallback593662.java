/*
 * Takes the tags read for Radio93662. It clears dialog 3, pendingTrack and infoTask, takes the
 * title from the item and artist, album and year from the TrackInfo, blanks the status text, and
 * shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback593662 implements TrackInfoListener {
	final Radio93662 activity;
	final AudioItem item;

	TrackInfoCallback593662(Radio93662 parent, AudioItem target) {
		this.activity = parent;
		this.item = target;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dismiss the wait dialog and task
		activity.removeDialog(3);
		activity.pendingTrack = null;

		activity.trackInfoTitle = item.getTitle();
		// Null gives empty strings; a non-null info is copied as is, so TrackInfo.empty() passes
		// its null tags through.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getImage();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}

}
