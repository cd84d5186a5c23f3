/*
 * Handles stream metadata for a Radio93679 item. It closes dialog 3 and clears the pending item
 * and the task through static helpers. It fills every m_trackInfo field and resets the scroll
 * offset before showDialog(2), so the dialog never shows text left from an earlier item. A null or
 * empty result still opens the dialog with the title and description.
 */
package com.mivorio.dev378700.app462095;

final class ShoutcastMetadataListener2 implements MetadataListener3 {

  ShoutcastMetadataListener2(final Radio93679 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataReceived(final StreamInfo streamInfo) {
    radio.removeDialog(3);

    Radio93679.clearTrackInfoItem(radio);
    // Null and the object returned by StreamInfo.empty() are both treated as no metadata; !=
    // compares references.
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
      final String lineSeparator = System.getProperty("line.separator");
      // Example: title "Jazz FM" with song "Tune" gives "Jazz FM", a blank line, then "Tune".
      // Without a song title only "Jazz FM" is kept.
      if (streamInfo.getSongTitle().length() > 0) {
        radio.m_trackInfoTitle = item.getTitle() +
            lineSeparator +
                lineSeparator +
                streamInfo.getSongTitle();
      }
      else {
        radio.m_trackInfoTitle = item.getTitle();
      }
      // Five lines joined by the platform separator: online when the status is nonzero, otherwise
      // offline, then current and unique listeners, peak listeners, maximum listeners and bitrate,
      // each from a string resource.
      radio.m_trackInfoShoutcast = (((streamInfo.getStatus() != 0) ?
                                     radio.getString(R.string.metadata_status_online) :
                                     radio.getString(R.string.metadata_status_offline)) +
            lineSeparator +
            radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())) +
            lineSeparator +
                radio.getString(R.string.metadata_peak_listeners,
                Integer.valueOf(streamInfo.getPeakListeners())) +
            lineSeparator +
            radio.getString(R.string.metadata_max_listeners,
                Integer.valueOf(streamInfo.getMaxListeners())) +
            lineSeparator +
            radio.getString(R.string.metadata_bitrate,
                Integer.valueOf(streamInfo.getBitrate())));
    }
    else {
      //? no stream metadata: show the item title only
      radio.m_trackInfoTitle = item.getTitle();
      radio.m_trackInfoShoutcast = "";
    }

    // These fields are blanked because stream metadata carries no tags, and stale values from an
    // earlier item would otherwise show.
    radio.m_trackInfoArtist = "";
    radio.m_trackInfoAlbum = "";
    radio.m_trackInfoYear = "";
    radio.m_trackInfoDescription = item.getDescription();

    // The scroll offset is reset so the dialog opens at the top instead of where the last one was
    // left.
    Radio93679.resetTrackInfoScrollY(radio);
    radio.m_showingTrackInfo = true;
    Radio93679.clearTrackInfoTask(radio);
    radio.showDialog(2);
  }

  final Radio93679 radio;
  final AudioItem item;
}
