/*
 * Receives stream metadata for an item and fills the Radio93645 track-info fields, after removing
 * dialog 3 and before showing dialog 2. When there is usable info, the title gains the current
 * song and a status block is built with listener counts and bitrate. Otherwise only the item's
 * title and description are filled.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback5 implements MetadataListener3 {
    final Radio93645 radio;
    final AudioItem item;

    MetadataCallback5(Radio93645 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info) {
        this.radio.removeDialog(3);
        Radio93645.clearTrackInfoItem(this.radio);
        // Null and the shared StreamInfo.empty() value both count as no data; the check compares
        // references.
        if(info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                // An item titled "Station" playing "Song" gives "Station", a blank line, then
                // "Song"; an empty song title leaves only the item title.
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // A status of 0 reads as offline and any other value as online. The five lines are
            // joined with the platform line separator, with none after the bitrate line.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                    : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are cleared, so values from an earlier track do not show.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio93645.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio93645.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
