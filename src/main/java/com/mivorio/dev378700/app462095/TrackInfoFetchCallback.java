/*
 * Turns stream metadata received for one AudioItem into Radio93647's track-info fields and opens
 * dialog 2. Dialog 3 is removed and the pending item cleared first. Artist, album and year are
 * always blanked, and the loader is cleared just before the dialog opens.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoFetchCallback implements MetadataListener3 {
    final Radio93647 radio;
    final AudioItem item;

    TrackInfoFetchCallback(Radio93647 radio, AudioItem currentItem) {
        this.radio = radio;
        item = currentItem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo result) {
        radio.removeDialog(3);
        Radio93647.clearPendingTrackInfoItem(radio);
        // A null result, or one identical by reference to StreamInfo.empty(), keeps only the item
        // title and leaves the stream text empty.
        if ((result != null) && (result != StreamInfo.empty())) {
            String br = System.getProperty("line.separator");
            // A non-empty song title follows a blank line: item "Station A" with song "Song B"
            // yields Station A, an empty line, then Song B.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + br + br + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online if status is non-zero, else
            // offline; then current and unique listeners, peak, maximum, and finally bitrate.
            radio.trackInfoShoutcast = (result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + br + radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())}) + br + radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(result.getPeakListeners())}) + br + radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(result.getMaxListeners())}) + br + radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(result.getBitrate())});
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93647.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93647.clearTrackInfoLoader(radio);
        radio.showDialog(2);
    }
}
