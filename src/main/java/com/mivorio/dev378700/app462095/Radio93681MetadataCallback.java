package com.mivorio.dev378700.app462095;

/** Fills the track-info fields from live-stream metadata and shows the dialog. */
final class Radio93681MetadataCallback implements MetadataListener3 {
    private final Radio93681 radio;
    private final AudioItem item;

    Radio93681MetadataCallback(Radio93681 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadataReceived(StreamInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        if (info == null || info == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            radio.trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.getTitle() + nl + nl + info.getSongTitle() : item.getTitle();
            radio.trackInfoShoutcast = radio.getString(info.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + nl
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoLoader = null;
        radio.showDialog(2);
    }
}
