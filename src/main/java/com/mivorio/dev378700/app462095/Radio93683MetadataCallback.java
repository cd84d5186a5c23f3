/*
 * Turns stream metadata for one item into the info dialog's text. It removes dialog 3, composes
 * the title and a status block into the Radio93683 fields, then shows dialog 2. Clearing the
 * pending item, resetting the scroll and dropping the task go through static helpers on
 * Radio93683, not direct field writes.
 */
package com.mivorio.dev378700.app462095;

final class Radio93683MetadataCallback implements MetadataListener3 {

	final Radio93683 radio;
	final AudioItem item;
	
	Radio93683MetadataCallback(Radio93683 rd, AudioItem it) {
		
		radio = rd;
		item = it;
	}
	
	@Override
	public void onMetadataReceived(StreamInfo info) {
		
		radio.removeDialog(3);
        
        Radio93683.clearTrackInfoItem(radio);

    	// Both null and the shared empty instance, compared by reference, fall through to the
    	// title-only branch.
    	if (info != null && info != StreamInfo.empty()) {
    		
    		String newLine = System.getProperty("line.separator"); 
    		
    		if (info.getSongTitle().length() > 0) {
    			
    			// For example, item "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then
    			// "Blue".
    			radio.trackInfoTitle = item.getTitle() + newLine + newLine + 
    				                   info.getSongTitle();
    		}
    		else {
    			
    			radio.trackInfoTitle = item.getTitle();
    		}
			
    		StringBuilder text = new StringBuilder();
    		
    		// Any nonzero status counts as online.
    		if (info.getStatus() != 0) {
    			
    			text.append(radio.getString(R.string.metadata_status_online)).append(newLine);
    		}
    		else {
    			
    			text.append(radio.getString(R.string.metadata_status_offline)).append(newLine);
    		}
    		
    		// Four lines follow the status line: current and unique listeners, peak, max and
    		// bitrate. Each is formatted from a string resource, and no separator follows the
    		// last.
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
    	
    	// These are blanked on both branches.
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoDescription = item.getDescription();

    	Radio93683.resetTrackInfoScrollY(radio);
    	radio.showingTrackInfo = true;
    	
		Radio93683.clearInfoTask(radio);
        radio.showDialog(2);
	}

}
