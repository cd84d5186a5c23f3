/*
 * Turns stream metadata for one AudioItem into the Radio93698 track info text and then shows it.
 * It removes dialog 3, clears pendingTrackItem and fills every trackInfo field from the item and
 * the StreamInfo. Only then does it null loadTask and show dialog 2, so the fields are ready when
 * the dialog is built.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback2 implements MetadataListener3 {
    final Radio93698 activity;
    final AudioItem item;
    MetadataCallback2(Radio93698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        // Missing metadata, or the exact StreamInfo.empty() instance, gives just the item title
        // and an empty status block.
        if (info == null || info == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // A non-empty song title follows the item title after a blank line. For example, item
            // "Jazz" and song "Blue" give "Jazz", two line separators, then "Blue".
            if (info.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() +
                        newLine +
                        newLine +
                        info.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Builds five lines: online or offline from a nonzero status, then current with unique
            // listeners, peak, max and bitrate, each through a string resource.
            this.activity.trackInfoShoutcast = (info.getStatus() != 0
                    ? this.activity.getString(R.string.metadata_status_online)
                    : this.activity.getString(R.string.metadata_status_offline)) +
                    newLine +
                    this.activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) +
                    newLine +
                    this.activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) +
                    newLine +
                    this.activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()) +
                    newLine +
                    this.activity.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // Stream metadata has no artist, album or year, so these are blanked over any earlier
        // values.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // A zero offset makes ScrollRunnable5 scroll the dialog to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }

}
