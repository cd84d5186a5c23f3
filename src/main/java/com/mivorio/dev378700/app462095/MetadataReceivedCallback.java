/*
 * Fills Radio93676's track-info fields from a stream's metadata and opens the track-info dialog.
 * onMetadataReceived removes dialog 3 and clears pendingTrack. It builds the title and a
 * statistics block from the StreamInfo, or uses only the item title when no metadata arrived. It
 * then blanks artist, album and year, resets the scroll offset, sets showingTrackInfo and shows
 * dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataReceivedCallback implements MetadataListener3 {

	final Radio93676 radio;
	/**
	 * Source of the title and image, used whether or not metadata arrived.
	 */
	final AudioItem item;

	MetadataReceivedCallback(final Radio93676 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamInfo info) {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Prepare the track info dialog. 
		radio.pendingTrack = null;

		// Update metadata entries. 
		if ((info != null) && (info != StreamInfo.empty())) {
			String eol = System.getProperty("line.separator");

			// Update the title. 
			if (info.getSongTitle().length() > 0) {
				// E.g. item title "Station" and song "Tune" give "Station", an empty line, then
				// "Tune"; an empty song title keeps only "Station".
				radio.trackInfoTitle =
						item.getTitle() + eol + eol + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Update stream statistics. 
			String stationLabel = null;
			// Any nonzero status picks the online label; only 0 picks offline.
			if (info.getStatus() != 0) {
				stationLabel = radio.getString(R.string.metadata_status_online);
			} else {
				stationLabel = radio.getString(R.string.metadata_status_offline);
			}
			radio.trackInfoShoutcast = stationLabel + eol +
					radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()) + eol +
					radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + eol +
					radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + eol +
					radio.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// Remove other metadata fields. 
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		// Set the track image. 
		radio.trackInfoDescription = item.getImage();

		// Update fields. 
		radio.trackInfoScrollY = 0;

		// Show the track info dialog. 
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
