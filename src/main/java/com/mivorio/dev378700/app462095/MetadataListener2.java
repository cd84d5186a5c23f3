/*
 * Turns stream metadata for one item into the activity's trackInfo fields: a title that adds the
 * song title when one is known, and a five-line status text. It then removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataListener2
  implements MetadataListener3
{
  final Radio93717 radio;
  final AudioItem item;

  MetadataListener2(Radio93717 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamInfo info)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    // A null result, or the very instance returned by StreamInfo.empty(), falls back to the item's
    // title and an empty status text.
    if ((info != null) && (info != StreamInfo.empty()))
    {
      String str = System.getProperty("line.separator");
      // Two separators leave a blank line between the item title and the song title: the item
      // title, an empty line, then the song.
      if (info.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str + str + info.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      // The lines, in order, are: online if getStatus is nonzero, else offline; current and unique
      // listeners; peak; maximum; bitrate. The last line has no trailing separator.
      this.radio.trackInfoShoutcast = new StringBuilder()
        .append(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
          : this.radio.getString(R.string.metadata_status_offline)).append(str)
        .append(this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) })).append(str)
        .append(this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) })).append(str)
        .append(this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) })).append(str)
        .append(this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) })).toString();
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked in both branches, so values from an earlier item lookup
    // are not shown.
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
