/*
 * Receives stream metadata for an item and fills Radio93648's track fields from it, then shows
 * dialog 2 after removing dialog 3. The pending item and task are cleared through Radio93648's
 * static helpers.
 */
package com.mivorio.dev378700.app462095;

final class ShoutcastMetadataListener implements MetadataListener3
{
  final Radio93648 radio;
  final AudioItem item;

  ShoutcastMetadataListener(Radio93648 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamInfo info)
  {
    radio.removeDialog(3);
    Radio93648.clearTrackInfoItem(radio);
    // Null, or the shared empty StreamInfo compared by reference, falls back to the item's title
    // with no status text.
    if (info != null && info != StreamInfo.empty()){
      String lineSeparator = System.getProperty("line.separator");
      // With a song title, the text becomes the item title, two line separators, then the song;
      // for example, a station "A" with song "B" shows as A, a blank line, then B.
      if (info.getSongTitle().length() > 0){
        radio.trackTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        radio.trackTitle = item.getTitle();
      }
      // Five lines joined by the platform separator: online or offline by a non-zero status,
      // current and unique listeners, peak, maximum and bitrate, each formatted from a string
      // resource.
      radio.trackShoutcast = (new StringBuilder()).append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) })).toString();
    } else {
      radio.trackTitle = item.getTitle();
      radio.trackShoutcast = "";
    }
    // Artist, album and year are blanked in both branches.
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackDescription = item.getDescription();
    Radio93648.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    Radio93648.clearPendingTask(radio);
    radio.showDialog(2);
  }
}
