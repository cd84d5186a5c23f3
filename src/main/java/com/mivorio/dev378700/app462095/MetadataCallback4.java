/*
 * Turns stream metadata for one item into the track-info text fields of Radio93739, then opens the
 * track-info dialog. A null or empty result leaves only the item's title and description.
 * Otherwise the song title is appended to the item title and a multi-line status summary is built
 * from localized strings. Artist, album and year are always blanked.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback4 implements MetadataListener3 {
    final Radio93739 radio;
    final AudioItem item;

    MetadataCallback4(final Radio93739 input_radio, final AudioItem input_item) {
        this.radio = input_radio;
        this.item = input_item;
    }

    @Override
    public final void onMetadataReceived(final StreamInfo si) {
        // close the loading dialog
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;

        // check result
        if ((si == null) || (si == StreamInfo.empty())) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // line separator
            final String newline = System.getProperty("line.separator");
            // title
            if (si.getSongTitle().length() > 0) {
                // An item titled "Jazz FM" with the song "Blue" gives "Jazz FM", two line
                // separators, then "Blue"; an empty song title leaves just "Jazz FM".
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + si.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // build stream info
            final StringBuilder sb = new StringBuilder(500);
            // online status
            if (si.getStatus() != 0) {
                // Any nonzero status reads as online; only 0 reads as offline.
                sb.append(this.radio.getString(R.string.metadata_status_online));
            } else {
                sb.append(this.radio.getString(R.string.metadata_status_offline));
            }

            sb.append(newline).append(
                    this.radio.getString(R.string.metadata_current_listeners, si.getCurrentListeners(), si.getUniqueListeners()));
            sb.append(newline).append(this.radio.getString(R.string.metadata_peak_listeners, si.getPeakListeners()));
            sb.append(newline).append(this.radio.getString(R.string.metadata_max_listeners, si.getMaxListeners()));
            sb.append(newline).append(this.radio.getString(R.string.metadata_bitrate, si.getBitrate()));

            this.radio.trackInfoShoutcast = sb.toString();
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();

        // Every text field and the scroll offset are assigned before showDialog, so they are in
        // place when it runs; the scroll offset restarts at the top.
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;

        this.radio.pendingTask = null;

        // show the track info dialog
        this.radio.showDialog(2);
    }
}
