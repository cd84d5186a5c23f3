/*
 * Builds the Radio93682 info dialog from received stream metadata. It removes dialog 3, sets the
 * title and a multi-line status text, blanks artist, album and year, and shows dialog 2 once all
 * fields are set.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallback implements MetadataListener3 {

	final Radio93682 radio;
	final AudioItem item;
	
	RadioMetadataCallback(Radio93682 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void onMetadataReceived(StreamInfo info) {
		
		radio.removeDialog(3);
        
        radio.trackInfoItem = null;

    	// A null result or the empty instance, matched by reference, shows the plain item title
    	// with no status text.
    	if (info != null && info != StreamInfo.empty()) {
    		
    		String newLine = System.getProperty("line.separator"); 
    		
    		if (info.getSongTitle().length() > 0) {
    			
    			// The song title goes below the item title after a blank line. For example, "Radio
    			// X", blank line, "Song".
    			radio.trackInfoTitle = item.getTitle() + newLine + newLine + 
    				                   info.getSongTitle();
    		}
    		else {
    			
    			radio.trackInfoTitle = item.getTitle();
    		}
			
    		StringBuilder text = new StringBuilder();
    		
    		// A status of zero means offline, and anything else means online.
    		if (info.getStatus() != 0) {
    			
    			text.append(radio.getString(R.string.metadata_status_online)).append(newLine);
    		}
    		else {
    			
    			text.append(radio.getString(R.string.metadata_status_offline)).append(newLine);
    		}
    		
    		// The listener, peak, max and bitrate lines each come from a formatted string
    		// resource. Only the bitrate line has no trailing separator.
    		text.append(radio.getString(R.string.metadata_current_listeners, new Object[]{info.getCurrentListeners(), info.getUniqueListeners()})).append(newLine)
					.append(radio.getString(R.string.metadata_peak_listeners, new Object[]{info.getPeakListeners()})).append(newLine)
					.append(radio.getString(R.string.metadata_max_listeners, new Object[]{info.getMaxListeners()})).append(newLine)
					.append(radio.getString(R.string.metadata_bitrate, new Object[]{info.getBitrate()}));
    		
    		radio.trackInfoShoutcast = text.toString();
    	}
    	else {
    		
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
    	}
    	
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoDescription = item.getDescription();

    	// The scroll is reset so the new text opens at the top.
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
    	
		radio.trackInfoTask = null;
        radio.showDialog(2);
	}

}
