/*
 * Turns stream metadata for one AudioItem into the Radio93735 track info fields and then shows
 * dialog 2. The station title is extended with the current song, and a listener summary is built
 * from StreamInfo. Year, artist and album are always blanked, because a stream does not supply
 * them.
 */
package com.mivorio.dev378700.app462095;

final class MetadataFetchCallback2 implements MetadataListener3 {

	public void onMetadataReceived(StreamInfo streamInfo) {
		this.radio.removeDialog(3);

		this.radio.pendingItem = null;

		// Both a null StreamInfo and the exact StreamInfo.empty() instance (compared by reference)
		// lead to the bare item title and an empty summary.
		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0) {
				// A non-empty song title is appended after two line separators, which leaves one
				// blank line between the station title and the song.
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform line separator: status (online for any
			// non-zero value), current and unique listeners, peak listeners, maximum listeners and
			// bitrate.
			radio.trackInfoShoutcast = (
					((streamInfo.getStatus() != 0) ? radio.getString(R.string.metadata_status_online): radio.getString(R.string.metadata_status_offline)) + newLine +
					radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine +
					radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine +
					radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine +
					radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate())
			);
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoYear = "";
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Clearing infoTask here is what CancelDownloadListener checks, so a later cancel no
		// longer finds a running task.
		radio.infoTask = null;
		radio.showDialog(2);
	}

	// Fields

	final Radio93735 radio;
	final AudioItem item;

	MetadataFetchCallback2(Radio93735 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
}
