/*
 * Turns stream metadata for one item into Radio93644's track-info fields and opens dialog 2. A
 * null or empty result shows only the item's title. Otherwise the stream's song title is appended,
 * and a multi-line status block is built into trackInfoShoutcast. Artist, album and year are
 * always cleared.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataListener3 implements MetadataListener3
{
  final Radio93644 radio;
  final AudioItem item;

  StreamMetadataListener3(Radio93644 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(com.mivorio.dev378700.app462095.StreamInfo streamInfo)
  {
    this.radio.removeDialog(3);
    Radio93644.clearTrackInfoItem(this.radio);

    // This compares references, so only the exact instance returned by StreamInfo.empty() counts
    // as empty.
    if ((null == streamInfo) || (streamInfo == StreamInfo.empty()))
    {
      String originalTitle = this.item.getTitle();
      this.radio.trackInfoTitle = originalTitle;

      this.radio.trackInfoShoutcast = "";
    }
    else
    {
      String newLine = System.getProperty("line.separator");
      // A blank line separates the item title from the song title; for example, item "Jazz" with
      // song "Blue" becomes "Jazz", an empty line, then "Blue". An empty song title leaves just
      // the item title.
      if (streamInfo.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + newLine + newLine + streamInfo.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      // Any nonzero status reads as online and 0 as offline. The lines that follow give current
      // and unique listeners, peak, max and bitrate, each separated by the platform line
      // separator.
      this.radio.trackInfoShoutcast = (((streamInfo.getStatus() != 0) ? this.radio
          .getString(R.string.metadata_status_online) : this.radio
          .getString(R.string.metadata_status_offline))
          + newLine
          + this.radio
          .getString(
              R.string.metadata_current_listeners,
              new Object[] { Integer
                  .valueOf(streamInfo.getCurrentListeners()),
                  Integer.valueOf(streamInfo.getUniqueListeners()) }) + newLine +
          this.radio.getString(R.string.metadata_peak_listeners,
              new Object[] { Integer.valueOf(streamInfo.getPeakListeners()) }) +
          newLine + this.radio
          .getString(R.string.metadata_max_listeners,
              new Object[] { Integer.valueOf(streamInfo.getMaxListeners()) }) +
          newLine + this.radio
          .getString(R.string.metadata_bitrate,
              new Object[] { Integer.valueOf(streamInfo.getBitrate()) }));
    }

    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio93644.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio93644.clearTrackInfoTask(this.radio);
    this.radio.showDialog(2);
  }
}
