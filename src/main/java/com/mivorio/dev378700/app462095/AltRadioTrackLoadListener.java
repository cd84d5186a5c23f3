/*
 * Completion callback for a stream metadata request. It closes dialog 3, builds the title and a
 * five-line status block from the StreamInfo, blanks artist, album and year, and shows dialog 2
 * with showingTrackInfo set. Without usable metadata, the title is the item's own and the status
 * block is empty.
 */
package com.mivorio.dev378700.app462095;

final class AltRadioTrackLoadListener implements MetadataListener3 {
	final Radio93692 radio;
	final AudioItem item;
	
	AltRadioTrackLoadListener(Radio93692 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}
	
	public final void onMetadataReceived(StreamInfo metadata) {
		this.radio.removeDialog(3);
		this.radio.pendingItem = null;
		// StreamInfo.empty() is compared by reference, so only null or that exact instance counts
		// as no metadata.
		if ((metadata != null) && (metadata != StreamInfo.empty())) {
			String crlf = System.getProperty("line.separator");
			
			String trackTitle = metadata.getSongTitle();
			
			// Example: item title "Station A" and song "Blue" give "Station A", a blank line, then
			// "Blue"; an empty song title leaves only the item title.
			if (trackTitle.length() > 0) {
				this.radio.trackInfoTitle = this.item.getTitle() +crlf +crlf +trackTitle;
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
		    
			// Any non-zero status reads as online; only 0 reads as offline.
			String status = (metadata.getStatus() != 0) ? 
		    		this.radio.getString(R.string.metadata_status_online) : 
		    		this.radio.getString(R.string.metadata_status_offline);
		    
			String currentListenersStatus = this.radio.getString(
		    		R.string.metadata_current_listeners,
		    		new Integer(metadata.getCurrentListeners()),
		    		new Integer(metadata.getUniqueListeners()));
		    
			String peakListenersStatus = this.radio.getString(
		    		R.string.metadata_peak_listeners,
		    		new Integer(metadata.getPeakListeners()));
		    
			String maxListenersStatus = this.radio.getString(
		    		R.string.metadata_max_listeners,
		    		new Integer(metadata.getMaxListeners()));
		    
			String bitrate = this.radio.getString(
		    		R.string.metadata_bitrate,
		    		new Integer(metadata.getBitrate()));
		    
			// Lines are joined with the platform line separator and have no trailing one. The
			// order is status, current and unique listeners, peak, max, then bitrate.
			StringBuilder strBuilder;
		    
		    strBuilder = new StringBuilder();
		    strBuilder.append(status);
		    strBuilder.append(crlf);
		    strBuilder.append(currentListenersStatus);
		    strBuilder.append(crlf);
		    strBuilder.append(peakListenersStatus);
		    strBuilder.append(crlf);
		    strBuilder.append(maxListenersStatus);
		    strBuilder.append(crlf);
		    strBuilder.append(bitrate);
		    
		    this.radio.trackInfoShoutcast = strBuilder.toString();
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		// This path fills no artist, album or year, so they are blanked whichever branch ran.
		String string = "";
		this.radio.trackInfoAlbum = string;
		this.radio.trackInfoArtist = string;
		this.radio.trackInfoYear = string;
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.pendingItemTask = null;
		this.radio.showDialog(2);
	}
};
