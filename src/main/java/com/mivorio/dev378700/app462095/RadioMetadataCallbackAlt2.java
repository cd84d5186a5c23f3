package com.mivorio.dev378700.app462095;

/**
 * Builds the track info dialog for a stream from the status reply; an empty reply shows the title
 * only.
 */
final class RadioMetadataCallbackAlt2 implements MetadataListener3
{

    @Override
    public final void onStatusReceived(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio93654.resetTrackInfo(radio);
        // Null and the shared empty instance both mean no status, compared by identity.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A current song goes under the title after a blank line, e.g. "Station\n\nSong".
            if(streaminfo.getCurrentSong().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streaminfo.getCurrentSong()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status text holds one line each for online or offline, listeners, peak, maximum and
            // bitrate; nonzero status reads online.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        // Stream metadata has no artist, album or year, so these are cleared.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();
        Radio93654.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        // The pending lookup is cleared before showing so a later result is not applied twice.
        Radio93654.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio93654 radio;
    final AudioItem item;

    RadioMetadataCallbackAlt2(Radio93654 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }
}
