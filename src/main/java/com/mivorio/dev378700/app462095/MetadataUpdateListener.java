/*
 * Turns a StreamInfo result for one AudioItem into the text fields of a Radio93715 track-info
 * display. It removes dialog 3, clears the pending item and task, blanks artist, album and year,
 * sets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataUpdateListener implements MetadataListener3
{
    MetadataUpdateListener(Radio93715 radio93715, AudioItem audioitem)
    {
        radio = radio93715;
        item = audioitem;
    }

    public final void onMetadataReceived(StreamInfo msinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Both null and the StreamInfo.empty() instance, compared by identity, give a title-only
        // display with no statistics.
        if (msinfo == null || msinfo == StreamInfo.empty())
        {            
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";            
        } else
        {
            String s = System.getProperty("line.separator");
            // A song title is added after a blank line: item "Jazz" and song "Blue" give "Jazz",
            // an empty line, then "Blue".
            if (msinfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(msinfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 selects the offline string and any other value selects the online
            // string; each piece is followed by the platform line separator.
            StringBuilder statusBuilder = (new StringBuilder(msinfo.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online))).append(s);
            Radio93715 listenersOwner = radio;
            Object listenersArgs[] = new Object[2];
            listenersArgs[0] = Integer.valueOf(msinfo.getCurrentListeners());
            listenersArgs[1] = Integer.valueOf(msinfo.getUniqueListeners());
            // The current-listeners resource takes two arguments, current then unique; peak, max
            // and bitrate each take one.
            StringBuilder listenersBuilder = statusBuilder.append(listenersOwner.getString(R.string.metadata_current_listeners, listenersArgs)).append(s);
            Radio93715 peakOwner = radio;
            Object peakArgs[] = new Object[1];
            peakArgs[0] = Integer.valueOf(msinfo.getPeakListeners());
            StringBuilder peakBuilder = listenersBuilder.append(peakOwner.getString(R.string.metadata_peak_listeners, peakArgs)).append(s);
            Radio93715 maxOwner = radio;
            Object maxArgs[] = new Object[1];
            maxArgs[0] = Integer.valueOf(msinfo.getMaxListeners());
            StringBuilder maxBuilder = peakBuilder.append(maxOwner.getString(R.string.metadata_max_listeners, maxArgs)).append(s);
            Radio93715 bitrateOwner = radio;
            Object bitrateArgs[] = new Object[1];
            bitrateArgs[0] = Integer.valueOf(msinfo.getBitrate());
            // The bitrate line is the last one and gets no trailing separator.
            radio.trackInfoShoutcast = maxBuilder.append(bitrateOwner.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
        }
        // StreamInfo has no artist, album or year, so these are blanked on both branches.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio93715 radio;
    final AudioItem item;
}
