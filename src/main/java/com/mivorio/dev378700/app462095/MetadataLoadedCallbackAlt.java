/*
 * Fills Radio93642's track-info fields from received stream metadata. The title gets the current
 * song appended when there is one, and the stream text lists status, listener counts and bitrate.
 * Artist, album and year are blanked, and the description comes from the item. Dialog 3 is removed
 * first and dialog 2 opened last, after the pending item and task are cleared.
 */
package com.mivorio.dev378700.app462095;

final class MetadataLoadedCallbackAlt implements MetadataListener3 {
    final AudioItem item;
    final Radio93642 owner;

    MetadataLoadedCallbackAlt(final Radio93642 context_p, final AudioItem item_p) {
        owner = context_p;
        item = item_p;
    }

    @Override
    public final void onMetadataReceived(final StreamInfo streamInfo) {
        owner.removeDialog(3);
        owner.pendingTrackInfoItem = null;

        // Null and the instance returned by empty() both fall back to the bare item title with no
        // stream text.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String ls = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + ls + ls + streamInfo.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            final int serverStatus = streamInfo.getStatus();
            // Status 0 selects the offline string; every other value, negative included, selects
            // online.
            final String statusStr = serverStatus != 0 ? owner.getString(R.string.metadata_status_online)
                    : owner.getString(R.string.metadata_status_offline);
            // The current-listeners string takes two arguments, current then unique, for example
            // 12 and 9.
            final String listeners = owner.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()));
            final String peakListeners = owner.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streamInfo.getPeakListeners()));
            final String maxListeners = owner.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streamInfo.getMaxListeners()));
            final String bitrate = owner.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));

            // The listener lines and bitrate are formatted by the string resources, so their
            // wording and order within a line depend on the current locale.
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
