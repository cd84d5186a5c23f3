/*
 * Turns stream metadata for one AudioItem into track-info fields on the Radio93704 screen, then
 * shows dialog 2. With usable metadata, the song title is appended to the item title and a block
 * of status, listener counts and bitrate is built. Otherwise only the item title is used.
 */
package com.mivorio.dev378700.app462095;

final class PlayerMetadataCallback implements MetadataListener3 {
    PlayerMetadataCallback(Radio93704 player, AudioItem item) {
        this.radio = player;
        this.item = item;
    }

    @Override
	public final void onMetadataReceived(StreamInfo info) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null, or the same reference that StreamInfo.empty() returns, is treated as no metadata.
        if (info != null && info != StreamInfo.empty()) {
        	String lineEnding = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// The two separators leave a blank line: for example, title "Jazz FM" and song
				// "Blue" give "Jazz FM", an empty line, then "Blue".
				radio.trackInfoTitle = item.getTitle() + lineEnding + lineEnding + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder stringBuilder = new StringBuilder();
			// Any non-zero status is shown as online; only 0 is shown as offline.
			if (info.getStatus() != 0) {
				stringBuilder.append(radio.getString(R.string.metadata_status_online));
			} else {
				stringBuilder.append(radio.getString(R.string.metadata_status_offline));
			}
			stringBuilder.append(lineEnding);
			stringBuilder.append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
			stringBuilder.append(lineEnding);
			stringBuilder.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
			stringBuilder.append(lineEnding);
			stringBuilder.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
			stringBuilder.append(lineEnding);
			stringBuilder.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));
			radio.trackInfoShoutcast = stringBuilder.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked so values left from an earlier track do not show.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Scroll resets to the top, the showing flag is set and trackTask is cleared, all before
		// dialog 2 is shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackTask = null;
		radio.showDialog(2);
    }

    final Radio93704 radio;
    final AudioItem item;
}
