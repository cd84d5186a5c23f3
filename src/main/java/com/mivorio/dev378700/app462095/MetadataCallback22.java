/*
 * Handles stream metadata for one AudioItem on Radio93738. It closes dialog 3, builds the track
 * info title and a listener summary of several lines from StreamInfo, blanks the fields the stream
 * does not supply, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback22 implements MetadataListener3 {

	public void onMetadataReceived(StreamInfo streamInfo) {
		this.radio.removeDialog(3);

		this.radio.pendingTrackItem = null;

		// A null result or the StreamInfo.empty() instance falls back to the plain item title with
		// no summary; the comparison is by reference.
		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0) {
				// With a non-empty song title, the title becomes the item title, a blank line,
				// then the song, so a station called Station playing Song shows on three lines.
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// The summary joins five lines: online or offline (any non-zero status counts as
			// online), current and unique listeners, peak listeners, maximum listeners and
			// bitrate. Each line is formatted from a string resource.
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
		// Clearing trackInfoTask marks the fetch as done before the dialog is shown.
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

	// Fields

	final Radio93738 radio;
	final AudioItem item;

	MetadataCallback22(Radio93738 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
}
