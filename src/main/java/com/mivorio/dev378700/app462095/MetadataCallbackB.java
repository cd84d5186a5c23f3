/*
 * Turns a stream metadata reply into the Radio93732 track-info fields and shows dialog 2. It first
 * removes dialog 3 and clears pendingItem; trackInfoTask is cleared just before the dialog is
 * shown.
 */
package com.mivorio.dev378700.app462095;

/* 
 * Callback for the asynchronous stream metadata request
 */
final class MetadataCallbackB implements MetadataListener3 {
	final Radio93732 radio;
	final AudioItem item;
	
	MetadataCallbackB(Radio93732 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamInfo metadata) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		// A null reply, or the StreamInfo.empty() instance, yields only the item title and an
		// empty status text.
		if (metadata != null && metadata != StreamInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// Example: title "Jazz FM" with song "Blue Train" becomes "Jazz FM", two line
			// separators, "Blue Train". With no song title only "Jazz FM" remains.
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator +
					metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A nonzero status selects the online string. Five parts (status, current/unique
			// listeners, peak, max, bitrate) are joined by line separators.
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
		// Resetting artist, album and year keeps an earlier track's values out of the dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// The item's image value is used as the description.
		radio.trackInfoDescription = item.getImage();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
