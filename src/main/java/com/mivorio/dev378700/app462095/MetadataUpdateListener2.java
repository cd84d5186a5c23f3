/*
 * Builds the Radio93716 track-info text from a StreamInfo result for one AudioItem. It clears
 * pendingTrackInfoItem and trackInfoTask, removes dialog 3, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataUpdateListener2 implements MetadataListener3
{
    MetadataUpdateListener2(Radio93716 radio93716, AudioItem audioitem)
    {
        radio = radio93716;
        item = audioitem;
    }

    public final void onMetadataReceived(StreamInfo msinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // A null result and the StreamInfo.empty() instance, matched by identity, both fall back
        // to the item title with no stream text.
        if(msinfo == null || msinfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // With a song title, the text is the item title, two line separators, then the song
            // title, e.g. "Jazz", a blank line, "Blue".
            if(msinfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(msinfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline, any other value as online. Each following line is a
            // formatted resource string plus a separator.
            StringBuilder statusBuilder = (new StringBuilder(msinfo.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online))).append(s);
            Radio93716 listenersOwner = radio;
            Object listenersArgs[] = new Object[2];
            listenersArgs[0] = Integer.valueOf(msinfo.getCurrentListeners());
            listenersArgs[1] = Integer.valueOf(msinfo.getUniqueListeners());
            // This resource is given two values, current listeners then unique listeners.
            StringBuilder listenersBuilder = statusBuilder.append(listenersOwner.getString(R.string.metadata_current_listeners, listenersArgs)).append(s);
            Radio93716 peakOwner = radio;
            Object peakArgs[] = new Object[1];
            peakArgs[0] = Integer.valueOf(msinfo.getPeakListeners());
            StringBuilder peakBuilder = listenersBuilder.append(peakOwner.getString(R.string.metadata_peak_listeners, peakArgs)).append(s);
            Radio93716 maxOwner = radio;
            Object maxArgs[] = new Object[1];
            maxArgs[0] = Integer.valueOf(msinfo.getMaxListeners());
            StringBuilder maxBuilder = peakBuilder.append(maxOwner.getString(R.string.metadata_max_listeners, maxArgs)).append(s);
            Radio93716 bitrateOwner = radio;
            Object bitrateArgs[] = new Object[1];
            bitrateArgs[0] = Integer.valueOf(msinfo.getBitrate());
            // Bitrate closes the text without a trailing separator.
            radio.trackInfoShoutcast = maxBuilder.append(bitrateOwner.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
        }
        // Stream metadata has no artist, album or year, so these always end up blank here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio93716 radio;
    final AudioItem item;
}
