/*
 * Turns stream metadata for one item into Radio93657's track-info fields. It removes dialog 3,
 * clears trackInfoItem, fills the fields and shows dialog 2. With null or empty info, only the
 * item's title and description are used. Otherwise the song title follows the item title after a
 * blank line, and a five-line status block goes into trackInfoShoutcast.
 */
package com.mivorio.dev378700.app462095;

// Show shoutcast info dialog
final class MetadataCallback93657 implements MetadataListener3 {
	final Radio93657 radio;
	final AudioItem item;
	MetadataCallback93657(final Radio93657 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(final StreamInfo info) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		if (info == null || info == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String code = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Example: the item "Jazz FM" with song "Tune" yields "Jazz FM", an empty line,
				// and then "Tune".
				radio.trackInfoTitle = item.getTitle() + code + code + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A status other than 0 means online. The lines are status, current and unique
			// listeners, peak, maximum and bitrate, separated by the platform line separator.
			radio.trackInfoShoutcast = ((info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + code + 
					radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + code + 
					radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + code + 
					radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + code + 
					radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())));
		}
		// Artist, album and year do not come from stream metadata and are emptied. The scroll
		// offset goes back to 0 before dialog 2 opens.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
