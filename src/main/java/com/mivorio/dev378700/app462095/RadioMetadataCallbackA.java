/*
 * Receives stream metadata for one AudioItem and fills the Radio93726 track-info fields with it,
 * then closes dialog 3 and shows dialog 2. Usable metadata adds the current song to the title and
 * builds a status block of online state, listener counts and bitrate; otherwise only the item
 * title is set. The container's pending item and task references are cleared.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallbackA implements MetadataListener3 {

    final Radio93726 radio;
    final AudioItem item;

    RadioMetadataCallbackA(Radio93726 container, AudioItem audioitem) {
		radio = container;
		item = audioitem;
	}

	@Override
    public final void onMetadataReceived(StreamInfo info) {
		radio.removeDialog(3);
		
		radio.trackInfoItem = null;
		
		// StreamInfo.empty() is compared by reference, so only that exact instance counts as no
		// data.
		if ((info != null) && (info != StreamInfo.empty())) {
			String line = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Two separators leave a blank line between the item title and the song, for
				// example Title, empty line, Song.
				radio.trackInfoTitle = item.getTitle() + line + line + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows as offline and any other value as online; each following line
			// comes from a formatted string resource.
			radio.trackInfoShoutcast = ((info.getStatus() != 0) ? radio.getString(
				R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + line

			+ radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
					info.getUniqueListeners()) + line

			+ radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + line

			+ radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + line

			+ radio.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked because this path has no such data.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getImage();

		// Scroll resets to the top so the dialog opens at its start.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

}
