/*
 * Converts stream metadata for one AudioItem into the Radio93699 track info fields, then displays
 * them. It removes dialog 3 and clears trackInfoItem first. It then sets title, status block and
 * description, blanks the other fields, clears pendingTask and finally shows dialog 2, so the text
 * is ready before the dialog is built.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallbackTwo implements MetadataListener3 {
    final Radio93699 activity;
    final AudioItem item;
    MetadataCallbackTwo(Radio93699 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        // A null result, or the shared StreamInfo.empty() instance, leaves just the item title and
        // no status text.
        if (info == null || info == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // A song title, when present, goes after a blank line. For example, "Radio X" plus
            // "Song" gives "Radio X", two separators, "Song".
            if (info.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() +
                        newLine +
                        newLine +
                        info.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online or offline from a nonzero status, current and unique listeners,
            // peak, max and bitrate, each formatted by a resource string.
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
        // No artist, album or year comes from a stream, so values from an earlier track are
        // cleared.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll offset restarts at the top for each new track.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTask = null;
        this.activity.showDialog(2);
    }

}
