/*
 * Handles stream metadata for one AudioItem. It builds the title and a multi-line stream-details
 * text on Radio93652, empties artist, album and year, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataLoadedListener
    implements MetadataListener3
{

    StreamMetadataLoadedListener(Radio93652 radio93652, AudioItem audioitem)
    {
        radio = radio93652;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // A null StreamInfo, or the very object StreamInfo.empty() returns (compared by identity),
        // falls back to the plain item title with no details.
        if(streaminfo != null && streaminfo != StreamInfo.empty())
        {
            // The platform line separator is used for every break in the title and details text.
            String s = System.getProperty("line.separator");
            // A song title is appended after two separators. For example, item Station and song
            // Song give Station, a blank line, then Song. An empty song title leaves just the item
            // title.
            if(streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder(String.valueOf((new StringBuilder(String.valueOf(item.getTitle()))).append(s).toString()))).append(s).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder stringbuilder = new StringBuilder();
            String s1;
            StringBuilder stringbuilder1;
            // Any non-zero status selects the online text, and 0 selects offline.
            if(streaminfo.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            // This builds five lines with no trailing separator: status, current and unique
            // listeners in one formatted string, peak listeners, maximum listeners, and bitrate.
            stringbuilder1 = stringbuilder.append(s1).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            }));
            radio.trackInfoShoutcast = stringbuilder1.toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // These fields are emptied on both paths, because stream info carries no artist, album or
        // year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The loader is released and showingTrackInfo set before showDialog(2), so a later request
        // is not held back by this one.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio93652 radio;
}
