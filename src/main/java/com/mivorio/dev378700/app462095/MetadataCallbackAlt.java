/*
 * Turns the stream metadata for one playlist item into the activity's track-info fields, then
 * opens the info dialog. It removes dialog 3 and clears pendingItem. It builds a title and a
 * status block, or uses only the item title with an empty block. It blanks artist, album and year,
 * resets the scroll, and clears infoLoader before showDialog(2).
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallbackAlt implements MetadataListener3 {
	final Radio93681 activity;
	final AudioItem item;

	MetadataCallbackAlt(Radio93681 parent, AudioItem target) {
		this.activity = parent;
		this.item = target;
	}

	@Override
	public final void onMetadataReceived(StreamInfo info) {
		// Dismiss the wait dialog and task
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		// Set up the messages
		if (info == null || info == StreamInfo.empty()) {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
	
			// For online radio streams, we'll set the title to the station name and show the
			// actual data on a separate text view
			if (info.getSongTitle().length() > 0) {
				// For example, item title A and song title B give A, two line separators, then B.
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
	
			// Any nonzero status counts as online.
			String statusString = (info.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
			String listenersString = activity.getString(R.string.metadata_current_listeners, new Integer(info.getCurrentListeners()), new Integer(info.getUniqueListeners()));
			String peakListenersString = activity.getString(R.string.metadata_peak_listeners, new Integer(info.getPeakListeners()));				
			String maxListenersString = activity.getString(R.string.metadata_max_listeners, new Integer(info.getMaxListeners()));				
			String bitrateString = activity.getString(R.string.metadata_bitrate, new Integer(info.getBitrate()));				
	
			// Five lines for status, current and unique listeners, peak, maximum and bitrate,
			// joined by the platform line separator with none after the last.
			activity.trackInfoShoutcast =	statusString + newline + listenersString + newline + 
											peakListenersString + newline + maxListenersString + newline + 
											bitrateString;			
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getImage();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoLoader = null;		
		activity.showDialog(2);
	}

}
