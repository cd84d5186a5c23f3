/*
 * Receives stream metadata for an item and fills Radio93649's track-info fields from it. It then
 * removes dialog 3 and shows dialog 2, clearing pendingItem and infoTask along the way.
 */
package com.mivorio.dev378700.app462095;

final class SecondShoutcastMetadataListener implements MetadataListener3
{
  final Radio93649 radio;
  final AudioItem item;

  SecondShoutcastMetadataListener(Radio93649 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamInfo info){
    radio.removeDialog(3);
    radio.pendingItem = null;
    // Null, or the shared empty StreamInfo compared by reference, falls back to the item's title
    // with no status text.
    if (info != null && info != StreamInfo.empty()){
      String lineSeparator = System.getProperty("line.separator");
      // With a song title, the text becomes the item title, two line separators, then the song;
      // for example, a station "A" with song "B" shows as A, a blank line, then B.
      if (info.getSongTitle().length() > 0){
        radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // Five lines joined by the platform separator: online or offline by a non-zero status,
      // current and unique listeners, peak, maximum and bitrate, each formatted from a string
      // resource.
      radio.trackInfoShoutcast = (new StringBuilder()).append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) })).toString();
    } else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked for stream items in both branches.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // The scroll offset is reset so a later restore through trackInfoScrollY starts from 0.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.infoTask = null;
    radio.showDialog(2);
  }
}
