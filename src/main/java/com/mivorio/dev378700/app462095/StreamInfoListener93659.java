/*
 * Receives stream metadata for Radio93659. It closes dialog 3, clears gettingTrackItem and
 * trackInfoTask, fills the activity's track-info fields and shows dialog 2. With usable metadata
 * the title gains the song name and a five-line status block is built; otherwise only the item
 * title is shown and the status text is empty.
 */
package com.mivorio.dev378700.app462095;

final class StreamInfoListener93659
  implements MetadataListener3
{
  final AudioItem item;
  final Radio93659 radio;

  StreamInfoListener93659(Radio93659 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamInfo streamInfo)
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackItem = null;
    // Null and the shared empty() instance both take the fallback branch; the check is by
    // identity, so a separately built all-zero StreamInfo still produces a status block.
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item "Live" with song "Song" gives "Live", a blank line, then "Song"; an empty
      // song title leaves just "Live".
      if (streamInfo.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      // Lines in order: online or offline (nonzero status means online), current with unique
      // listeners, peak, maximum, bitrate, joined by the platform line separator.
      this.radio.trackInfoShoutcast = ((streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) + lineSeparator + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) + lineSeparator + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamInfo.getBitrate()) }));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
  }
}
