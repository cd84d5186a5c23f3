/*
 * Receives stream metadata for one item, closes dialog 3 and opens dialog 2 with the result. With
 * real metadata, the current song is appended to the title and a multi-line status block is built
 * from the listener counts and the bitrate. Otherwise only the item's title is shown. Artist,
 * album and year are blank in every case, and the scroll position is reset to the top.
 */
package com.mivorio.dev378700.app462095;

final class StreamMetadataListenerB
  implements MetadataListener3
{
  StreamMetadataListenerB(Radio93708 activity, AudioItem item)
  {
    this.radio = activity;
    this.item = item;
  }

  final Radio93708 radio;
  final AudioItem item;

  @Override
  public final void onMetadataReceived(StreamInfo info) {
    radio.removeDialog(3);
    radio.pendingTrackItem = null;

    // The identity check against StreamInfo.empty() treats that shared empty instance the same as
    // null.
    if ((null != info) && (info != StreamInfo.empty())) {
      String lineBreak = System.getProperty("line.separator");

      // The song title goes two line breaks below the item title, leaving one blank line between
      // them.
      if (info.getSongTitle().length() > 0) {
        radio.trackInfoTitle = (item.getTitle() + lineBreak + lineBreak + info.getSongTitle());
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // Any nonzero status reads as online and zero as offline. Each following line fills a format
      // resource: current and unique listeners, then peak, then maximum listeners, then bitrate.
      radio.trackInfoShoutcast = (radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineBreak + radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }) + lineBreak + radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }) + lineBreak + radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }) + lineBreak + radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) }));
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

    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;

    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
