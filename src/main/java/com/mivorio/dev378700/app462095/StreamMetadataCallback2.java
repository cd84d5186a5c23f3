/*
 * Turns stream metadata into track-info dialog text. It removes dialog 3, builds a title and a
 * multi-line status block from the info, blanks artist, album and year, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataCallback2 implements MetadataListener3
{
    final Radio93710 radio;
    final AudioItem item;

    StreamMetadataCallback2(Radio93710 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamInfo info)
    {
        radio.removeDialog(3);
        Radio93710.access$4200(radio);
        // Both null and the shared StreamInfo.empty() instance, compared by reference, fall
        // through to the plain item title with no status text.
        if (info != null && info != StreamInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            String trackTitle = info.getSongTitle();
            if (trackTitle.length() > 0)
            {
                // With item title Station and song title Song, the result is Station, a blank
                // line, then Song; an empty song title keeps just the item title.
                radio.trackInfoTitle = item.getTitle() + separator + separator + trackTitle;
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            String status;
            if (info.getStatus() != 0)
            {
                // Any nonzero status counts as online.
                status = radio.getString(R.string.metadata_status_online);
            }
            else
            {
                status = radio.getString(R.string.metadata_status_offline);
            }
            // Five lines joined by the system line separator: status, current and unique
            // listeners, peak, maximum, then bitrate, with each number filled into its string
            // resource.
            radio.trackInfoShoutcast = status + separator +
                    radio.getString(R.string.metadata_current_listeners,
                            new Object[]{
                            new Integer(info.getCurrentListeners()),
                            new Integer(info.getUniqueListeners())}) + separator +
                    radio.getString(R.string.metadata_peak_listeners,
                            new Object[]{new Integer(info.getPeakListeners())}) + separator +
                    radio.getString(R.string.metadata_max_listeners,
                            new Object[]{new Integer(info.getMaxListeners())}) + separator +
                    radio.getString(R.string.metadata_bitrate,
                            new Object[]{new Integer(info.getBitrate())});
        }
        else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getImage();
        Radio93710.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio93710.access$5000(radio);
        radio.showDialog(2);
    }
}
