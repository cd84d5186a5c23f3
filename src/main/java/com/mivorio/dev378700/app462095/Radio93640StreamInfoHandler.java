/*
 * Fills the track-info fields from received stream metadata, then shows dialog 2 after removing
 * dialog 3. With no metadata, only the item's title is used. Otherwise a non-empty song title is
 * appended to the item title. A multi-line status block is built from string resources: online
 * state, current and unique listeners, peak, maximum and bitrate. The task and pending item are
 * cleared, so a later request starts fresh.
 */
package com.mivorio.dev378700.app462095;

final class Radio93640StreamInfoHandler implements MetadataListener3 {
	Radio93640StreamInfoHandler(final Radio93640 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(final StreamInfo streamInfo) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;

		// The comparison with StreamInfo.empty() is by reference, not equals.
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String eol = System.getProperty("line.separator");

			// Example: item title "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then
			// "Blue".
			if (streamInfo.getSongTitle().length() > 0) {
				radio.trackInfoTitle =
					item.getTitle() + eol + eol + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// A nonzero status selects the online string; each part is separated by the system
			// line separator.
			radio.trackInfoShoutcast =
				(streamInfo.getStatus() != 0
				? radio.getString(R.string.metadata_status_online)
				: radio.getString(R.string.metadata_status_offline))
				+ eol +
				radio.getString(
					R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(),
					streamInfo.getUniqueListeners()
				) +
				eol +
				radio.getString(
					R.string.metadata_peak_listeners,
					streamInfo.getPeakListeners()
				) +
				eol +
				radio.getString(
					R.string.metadata_max_listeners,
					streamInfo.getMaxListeners()
				) +
				eol +
				radio.getString(R.string.metadata_bitrate,
				streamInfo.getBitrate());
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

	private final Radio93640 radio;
	private final AudioItem item;
}
