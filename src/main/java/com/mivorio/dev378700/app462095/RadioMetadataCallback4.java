/*
 * Turns stream metadata for one item into the activity's track-info fields and then shows the info
 * dialog. It removes dialog 3, builds the title and a five-line status block, blanks the tag
 * fields, sets the description to the item's image, resets the scroll offset, clears infoTask and
 * shows dialog 2 last.
 */
package com.mivorio.dev378700.app462095;

final class RadioMetadataCallback4 implements MetadataListener3
{
    final Radio93712 radio;
    final AudioItem item;

    RadioMetadataCallback4(final Radio93712 rd, final AudioItem au)
    {
        radio=rd; item=au;
    }
    public final void onMetadataReceived(final StreamInfo streamInfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The empty check compares references, so only the exact object returned by
        // StreamInfo.empty() counts as missing metadata; a null result is handled the same way.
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
                // Example: the item title "Jazz FM" with the song "Blue" gives "Jazz FM", an empty
                // line, then "Blue".
                radio.trackInfoTitle=item.getTitle() + nl + nl + streamInfo.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle=item.getTitle();
            }
            // Any non-zero status reads as online; the five lines are joined with the platform
            // line separator, with no separator after the last.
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
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
