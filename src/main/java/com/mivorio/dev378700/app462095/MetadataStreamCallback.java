/*
 * Turns stream metadata for one item into Radio93706's track-info text and shows dialog 2. With
 * usable metadata, the title gains the song title and the Shoutcast field gets a multi-line
 * summary of status, listener counts and bitrate. Without it, the title is the item title alone
 * and the Shoutcast field is empty.
 */
package com.mivorio.dev378700.app462095;

final class MetadataStreamCallback
implements MetadataListener3
{
    final Radio93706 radio;
    final AudioItem item;

    MetadataStreamCallback(Radio93706 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // A null and the StreamInfo.empty() instance, compared by identity, both count as no
        // metadata.
        if(info != null && info != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title Jazz and song title Blue give Jazz, a blank line, then Blue; an
            // empty song title leaves Jazz alone.
            if(info.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(info.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder builder = new StringBuilder();
            String status;
            StringBuilder withStatus;
            String currentListeners;
            StringBuilder withListeners;
            // Any non-zero status counts as online.
            if(info.getStatus() != 0)
                status = radio.getString(R.string.metadata_status_online);
            else
                status = radio.getString(R.string.metadata_status_offline);
            withStatus = builder.append(status).append(lineSeparator);
            currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            });
            withListeners = withStatus.append(currentListeners).append(lineSeparator);
            Object peakArgs[] = new Object[1];
            peakArgs[0] = Integer.valueOf(info.getPeakListeners());
            // The lines run: status, current and unique listeners, peak, max, then bitrate. Each
            // is formatted from a string resource, and the platform line separator goes between
            // them with none after the bitrate.
            radio.trackInfoShoutcast = withListeners.append(radio.getString(R.string.metadata_peak_listeners, peakArgs)).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(info.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(info.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked in both branches.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
