/*
 * Fills a Radio93713 activity's track-info fields from stream metadata for one item and opens the
 * info dialog. It removes dialog 3, clears pendingTrack, builds the title and a five-line status
 * block, blanks the tag fields, sets the description to the item's image, resets the scroll
 * offset, clears currentTask and shows dialog 2 last.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallbackAlt implements MetadataListener3
{
    final Radio93713 radio;
    final AudioItem item;

    RadioMetadataCallbackAlt(final Radio93713 rd, final AudioItem au)
    {
        radio=rd; item=au;
    }
    public final void onMetadataReceived(final StreamInfo streamInfo)
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // The empty check compares references, so only the object returned by StreamInfo.empty()
        // is treated as missing; null is treated the same way.
        if (streamInfo==null || streamInfo==StreamInfo.empty())
        {
            radio.trackInfoTitle=item.getTitle();
            radio.trackInfoShoutcast="";
        }
        else
        {
            final String nl=System.getProperty("line.separator");
            final StringBuilder sb=new StringBuilder();
            if (streamInfo.getSongTitle().length()>0)
            {
                // Example: the item title "City Radio" with the song "Rain" gives "City Radio", an
                // empty line, then "Rain".
                radio.trackInfoTitle=item.getTitle() + nl + nl + streamInfo.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle=item.getTitle();
            }
            // Any non-zero status is shown as online; the lines are joined with the platform
            // separator, leaving none after the bitrate.
            sb.append(streamInfo.getStatus()!=0 ?
                radio.getString(R.string.metadata_status_online) :
                radio.getString(R.string.metadata_status_offline));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
            sb.append(nl);
            sb.append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        }
        radio.trackInfoArtist="";
        radio.trackInfoAlbum="";
        radio.trackInfoYear="";
        radio.trackInfoDescription=item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo=true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
