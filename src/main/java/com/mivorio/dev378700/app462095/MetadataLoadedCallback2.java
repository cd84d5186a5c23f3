/*
 * Builds the stream details for a stream item once its metadata arrives. It closes dialog 3,
 * composes the title and a multi-line status text, blanks the artist, album and year, resets the
 * scroll and opens dialog 2. Clearing trackInfoItem and trackInfoTask leaves no load recorded on
 * the owner.
 */
package com.mivorio.dev378700.app462095;

final class MetadataLoadedCallback2 implements MetadataListener3 {
    final AudioItem item;
    final Radio93641 owner;

    MetadataLoadedCallback2(final Radio93641 context_p, final AudioItem item_p) {
        owner = context_p;
        item = item_p;
    }

    @Override
    public final void onMetadataReceived(final StreamInfo streamInfo) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;

        // empty() is compared by reference, so any non-null instance other than the one it returns
        // takes the detailed branch.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String ls = System.getProperty("line.separator");

            // Example: item title "Station" and song "Song" give "Station", two line separators,
            // then "Song"; an empty song title leaves only the item title.
            if (streamInfo.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + ls + ls + streamInfo.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            final int serverStatus = streamInfo.getStatus();
            // Any non-zero status reads as online; only 0 reads as offline.
            final String statusStr = serverStatus != 0 ? owner.getString(R.string.metadata_status_online)
                    : owner.getString(R.string.metadata_status_offline);
            final String listeners = owner.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()));
            final String peakListeners = owner.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamInfo.getPeakListeners()));
            final String maxListeners = owner.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamInfo.getMaxListeners()));
            final String bitrate = owner.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));

            // Five lines in order: status, current and unique listeners, peak, maximum and
            // bitrate, joined by the platform line separator with no trailing separator.
            owner.trackInfoShoutcast = new StringBuilder().append(statusStr).append(ls).append(listeners).append(ls)
                    .append(peakListeners).append(ls).append(maxListeners).append(ls).append(bitrate).toString();
        } else {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        }

        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();

        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
