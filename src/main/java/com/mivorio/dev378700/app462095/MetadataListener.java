/*
 * Turns stream metadata for one item into the text of the track info dialog. It closes dialog 3
 * and clears the pending item. It builds the title and a multi-line status block from the
 * StreamInfo, blanks artist, album and year, resets the scroll and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataListener implements MetadataListener3
{

    final Radio93690 radio;
    final AudioItem item;

    MetadataListener(Radio93690 radio1, AudioItem audioitem)
    {
        super();

        this.radio = radio1;
        this.item = audioitem;
    }

    public final void onMetadataReceived(final StreamInfo info)
    {
        this.radio.removeDialog(3);
        this.radio.pendingInfoItem = null;
        // Null and the StreamInfo.empty() instance both fall back to the bare title with no status
        // block; empty() is compared by identity.
        if (info != null && info != StreamInfo.empty()) {
            String nl = System.getProperty("line.separator");
            // For example, item title "Jazz" and song "Blue" give "Jazz", two line breaks and then
            // "Blue"; an empty song title leaves just "Jazz".
            if (info.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // The five status lines are joined by the platform line separator: online or offline
            // (any nonzero status counts as online), current and unique listeners, peak, max and
            // bitrate.
            this.radio.trackInfoShoutcast =
                (info.getStatus() != 0 ?
                     radio.getString(R.string.metadata_status_online) :
                     radio.getString(R.string.metadata_status_offline)) + nl +
                this.radio.getString(R.string.metadata_current_listeners,
                    info.getCurrentListeners(),
                    info.getUniqueListeners()) + nl +
                this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl +
                this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl +
                this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // These fields are reset on every call so values from an earlier item do not show in this
        // dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = item.getDescription();
        this.radio.trackInfoScrollY = 0;

        // showingTrackInfo and the cleared infoTask are set before showDialog(2) runs.
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }
}
