/*
 * Receives stream metadata for an audio item and stores a title, a status text and the item's
 * image as description in the Radio93646 activity's track fields, then shows dialog 2. Dialog 3 is
 * removed and trackInfoItem cleared first; artist, album and year are blanked, the scroll position
 * set to 0, and trackInfoTask cleared before the dialog opens.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallbackAlt2 implements MetadataListener3
{

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Null or the empty StreamInfo gives just the item's title and no status text.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // The song title, when present, is appended after two line separators, leaving a blank
            // line under the item title.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackTitle = item.getTitle();
            // The status text has five lines: online or offline (nonzero status means online),
            // current and unique listeners, peak, maximum listeners and bitrate.
            radio.trackShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio93646 radio;
    final AudioItem item;

    RadioMetadataCallbackAlt2(Radio93646 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }
}
