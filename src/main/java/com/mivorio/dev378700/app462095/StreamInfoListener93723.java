package com.mivorio.dev378700.app462095;

/**
 * Receives the stream info for an item of Radio93723 and shows it in the
 * track info dialog.
 */
final class StreamInfoListener93723 implements MetadataListener3 {
	/**
	 * The dialog with id 3 is removed before dialog 2 is shown, so both are never up together.
	 * Track info updates stop first and stream info updates stop only after all fields are set.
	 */
	@Override
	public void onMetadataReceived(StreamInfo info) {
		// Remove the blocking dialog.
		radio.removeDialog(3);

		// Stop receving updates.
		radio.gettingTrackItem = null;

		// Set up the content for the dialog to be displayed when it gets shown.
		if (info != null && info != StreamInfo.empty()) {
			// Get the line separator for this system so new lines will match
			// the line separator that the user's device expects.
			final String lineSeparator = System
					.getProperty("line.separator");

			// A song title is added below the item title with a blank line between them. With an
			// empty song title, only the item title is shown.
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();

			// Any nonzero stream status counts as online, and only zero counts as offline.
			sb.append(info.getStatus() != 0 ? radio
					.getString(R.string.metadata_status_online) : radio
					.getString(R.string.metadata_status_offline));
			sb.append(lineSeparator);

			sb.append(radio.getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners()));
			sb.append(lineSeparator);

			sb.append(radio.getString(R.string.metadata_peak_listeners,
					info.getPeakListeners()));
			sb.append(lineSeparator);

			sb.append(radio.getString(R.string.metadata_max_listeners,
					info.getMaxListeners()));
			sb.append(lineSeparator);

			sb
					.append(radio.getString(R.string.metadata_bitrate,
							info.getBitrate()));

			// These are five lines (status, current and unique listeners, peak, max, bitrate)
			// joined by the separator, with none after the last.
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			// A null or empty info still opens the dialog, with only the title and image.
			radio.trackInfoShoutcast = "";
		}

		// Stream info carries no artist, album or year, so values left from earlier track info are
		// cleared.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getImage();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;

		radio.loadTask = null;

		radio.showDialog(2);
	}

	/**
	 * The AudioItem for which to get the stream-based meta data.
	 */
	final AudioItem item;

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	/**
	 * The item stays fixed for this listener, so the dialog describes the item the request was
	 * made for.
	 */
	StreamInfoListener93723(Radio93723 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
