/*
 * Turns a stream metadata reply into the Radio93730 track-info fields and shows dialog 2. It first
 * removes dialog 3 and clears the pending track; the info loader is cleared just before the dialog
 * is shown.
 */
package com.mivorio.dev378700.app462095;

/* 
 * Callback for the asynchronous stream metadata request
 */
final class MetadataCallback3 implements MetadataListener3 {
	final Radio93730 radio;
	final AudioItem item;
	
	MetadataCallback3(Radio93730 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamInfo metadata) {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		// A null reply, or the StreamInfo.empty() instance, falls back to the item title alone and
		// an empty status text.
		if (metadata != null && metadata != StreamInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// Example: title "Jazz FM" with song "Blue Train" yields "Jazz FM", two line
			// separators, then "Blue Train". An empty song title leaves just "Jazz FM".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
					metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A nonzero status picks the online string. The status, listener counts, peak, maximum
			// and bitrate are joined by the platform line separator.
			radio.trackInfoShoutcast = ((metadata.getStatus() != 0) ?
				radio.getString(R.string.metadata_status_online) :
				radio.getString(R.string.metadata_status_offline)) +
				lineSeparator +
				radio.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
					lineSeparator +
				radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
					lineSeparator +
				radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
					lineSeparator +
				radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are reset so values from an earlier track do not show.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// The item's image value goes into the description field.
		radio.trackInfoDescription = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoLoader = null;
		radio.showDialog(2);
	}
}
