/*
 * Receives stream metadata for an audio item and fills the Radio93653 activity's track-info fields
 * before showing dialog 2. It first removes dialog 3 and clears the pending track, then builds the
 * title and a multi-line status text from the StreamInfo, blanks artist, album and year, and takes
 * the description from the item's image. The track-info task is cleared just before the dialog
 * opens.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallback5 implements MetadataListener3
{

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        Radio93653.clearPendingTrack(radio);
        // A null or empty StreamInfo yields only the item's title and an empty status text.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            radio.trackInfoTitle = audioItem.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line: title,
            // separator, separator, song title.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(audioItem.getTitle()).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = audioItem.getTitle();
            // Any nonzero status reads as online, then current with unique listeners, peak,
            // maximum and bitrate follow, each on its own line.
            radio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = audioItem.getImage();
        Radio93653.clearTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio93653.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio93653 radio;
    final AudioItem audioItem;

    RadioMetadataCallback5(Radio93653 activity, AudioItem audioitem)
    {
        radio = activity;
        audioItem = audioitem;
    }
}
