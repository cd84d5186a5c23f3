/*
 * Turns stream metadata for an item on Radio93697 into the track info fields, then removes dialog
 * 3 and shows dialog 2. Status, listener counts, peak, maximum and bitrate go into
 * trackInfoShoutcast, one per line. Artist, album and year are always cleared, and the loader
 * field is dropped before the dialog opens.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataCallback
    implements MetadataListener3 {

    final AudioItem item;
    final Radio93697 radio;

    StreamMetadataCallback(Radio93697 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Null and the shared empty StreamInfo are both treated as no data; the second check
        // compares references.
        if (streaminfo != null && streaminfo != StreamInfo.empty()) {
            // Parts are joined with the platform line separator. A song title follows a blank
            // line, as in item title, separator, separator, song title.
            String separator = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A nonzero status picks the online string and 0 the offline one. The
            // current-listeners string takes two values, current and then unique listeners.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
            	Integer.valueOf(streaminfo.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
            	Integer.valueOf(streaminfo.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
            	Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        } else
        {
            // Without stream data, only the item title is shown and the stream text is empty.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
