/*
 * Handles the stream metadata result for one AudioItem: it closes dialog 3, builds the title and a
 * stream info text from the StreamInfo, empties the other track fields, and opens dialog 2 with
 * the scroll position reset and the task cleared.
 */
package com.mivorio.dev378700.app462095;

final class Radio93721MetadataCallback implements MetadataListener3 {
	
	private final Radio93693 radio;
	private final AudioItem item;
	
	Radio93721MetadataCallback(Radio93693 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamInfo result) {
		radio.removeDialog(3);
    	
    	radio.pendingTrackInfoItem = null;
    	
    	// A null result or StreamInfo.empty() gives just the item title and an empty stream info
    	// block.
    	if (result == null || result == StreamInfo.empty()) {
    		radio.trackInfoTitle = item.getTitle();
    		radio.trackInfoShoutcast = "";
    	} else {
    		String lineSeparator = System.getProperty("line.separator");
    		
    		// A non-empty song title follows one blank line, so a title T and a song S become T,
    		// separator, separator, S.
    		if (result.getSongTitle().length() > 0) {
    			radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
    		} else {
    			radio.trackInfoTitle = item.getTitle();
    		}
    		
    		StringBuilder infoStringBuilder = new StringBuilder();
    		// Any non-zero status is shown as online.
    		if (result.getStatus() != 0) {
        		infoStringBuilder.append(radio.getString(R.string.metadata_status_online));
        	} else {
        		infoStringBuilder.append(radio.getString(R.string.metadata_status_offline));
        	}
    		// The status line is followed by lines for current and unique listeners, peak, max and
    		// bitrate, each preceded by the line separator, with none at the end.
    		infoStringBuilder.append(lineSeparator);
    		infoStringBuilder.append(radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()));
    		infoStringBuilder.append(lineSeparator);
    		infoStringBuilder.append(radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()));
    		infoStringBuilder.append(lineSeparator);
    		infoStringBuilder.append(radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()));
    		infoStringBuilder.append(lineSeparator);
    		infoStringBuilder.append(radio.getString(R.string.metadata_bitrate, result.getBitrate()));
    		
    		radio.trackInfoShoutcast = infoStringBuilder.toString();
    	}
    	// Artist, album and year are always empty on this path, whatever the result held.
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
