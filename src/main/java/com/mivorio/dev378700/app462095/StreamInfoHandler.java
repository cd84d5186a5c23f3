/*
 * Metadata callback that turns stream info for an item into the parent's track info fields and
 * shows dialog 2. It first removes dialog 3 and clears the pending item. Usable info adds the song
 * title and a stream summary, otherwise only the item title is used.
 */
package com.mivorio.dev378700.app462095;

final class StreamInfoHandler implements MetadataListener3 {
	final Radio93701 radio;
	final AudioItem item;
	StreamInfoHandler(Radio93701 parent, AudioItem item) {
		radio = parent;
		this.item = item;
	}
	@Override
	public void onMetadataReceived(StreamInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// Null and the shared empty instance, compared by identity, both take the fallback branch.
		if (info != null && info != StreamInfo.empty()) {
			final CharSequence eol = System.getProperty("line.separator");
			// Example: title Station and song Song give Station, a blank line, then Song; an empty
			// song title keeps just Station.
			if (info.getSongTitle().length() > 0) radio.trackInfoTitle = new StringBuilder().
				append(item.getTitle()).
				append(eol).
				append(eol).
				append(info.getSongTitle()).
				toString();
			else radio.trackInfoTitle = item.getTitle();
			// Lines: online if status is nonzero else offline, current and unique listeners, peak,
			// max, bitrate, with no separator after the last.
			radio.trackInfoShoutcast = new StringBuilder().
				append((info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))).append(eol).
				append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(eol).
				append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(eol).
				append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(eol).
				append(radio.getString(R.string.metadata_bitrate, info.getBitrate())).
				toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// These are blanked on both branches because stream metadata carries no artist, album or
		// year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
