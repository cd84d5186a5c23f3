/*
 * Handles stream metadata for a Radio93678 item. It removes dialog 3, fills the radio's track-info
 * fields from the StreamInfo and the item, and then shows dialog 2. Artist, album and year always
 * end up blank on this path, and the scroll offset is reset to the top.
 */
package com.mivorio.dev378700.app462095;

final class MetadataInfoCallback implements MetadataListener3 {
  @Override
  public final void onMetadataReceived(StreamInfo streamInfo) {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    // streamInfo is compared with StreamInfo.empty() by reference, so only that exact instance
    // counts as empty.
    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
      final String newline = System.getProperty("line.separator");

      // Example: item title "A" with song title "B" gives "A", a blank line, then "B". An empty
      // song title leaves just "A".
      if (streamInfo.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() + newline + newline
            + streamInfo.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }

      String connected;

      // Any nonzero status selects the online string.
      if (streamInfo.getStatus() != 0) {
        connected = radio.getString(R.string.metadata_status_online);
      } else {
        connected = radio.getString(R.string.metadata_status_offline);
      }

      // Builds five lines joined by the platform line separator: status, current and unique
      // listeners, peak listeners, maximum listeners, then bitrate.
      radio.trackInfoShoutcast = connected + newline
          + radio.getString(
              R.string.metadata_current_listeners,
              new Object[] { streamInfo.getCurrentListeners(),
                  streamInfo.getUniqueListeners() }) + newline
              + radio.getString(R.string.metadata_peak_listeners,
                  new Object[] { streamInfo.getPeakListeners() }) + newline
                  + radio.getString(R.string.metadata_max_listeners,
                      new Object[] { streamInfo.getMaxListeners() }) + newline
                      + radio.getString(R.string.metadata_bitrate,
                          new Object[] { streamInfo.getBitrate() });
    } else {
      // Null or empty metadata leaves only the item title and no stream text.
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }

    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // trackInfoTask is cleared before showDialog, which marks the lookup as finished.
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

  MetadataInfoCallback(Radio93678 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
