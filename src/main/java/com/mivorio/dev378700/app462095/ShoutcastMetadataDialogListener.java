/*
 * Handles stream metadata for a Radio93680 item. It closes dialog 3 and clears pendingTrackItem
 * and trackInfoTask. It fills every trackInfo field and resets the scroll offset, then shows
 * dialog 2, so the dialog always builds from fresh text. A missing result still opens the dialog
 * with the item's title and description.
 */
package com.mivorio.dev378700.app462095;

final class ShoutcastMetadataDialogListener implements MetadataListener3 {

  ShoutcastMetadataDialogListener(final Radio93680 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataReceived(final StreamInfo streamInfo) {
    radio.removeDialog(3);

    radio.pendingTrackItem = null;
    // Both null and the instance returned by StreamInfo.empty() count as no metadata; the
    // comparison is by reference.
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
      final String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Jazz FM" and song "Tune" give "Jazz FM", two line separators, then
      // "Tune". An empty song title leaves only the item title.
      if (streamInfo.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() +
            lineSeparator +
                lineSeparator +
                streamInfo.getSongTitle();
      }
      else {
        radio.trackInfoTitle = item.getTitle();
      }
      // This builds five lines joined by the platform separator: online or offline by whether the
      // status is nonzero, then current and unique listeners, peak listeners, maximum listeners
      // and bitrate.
      radio.trackInfoShoutcast = (((streamInfo.getStatus() != 0) ?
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
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }

    // Artist, album and year are blanked so that values from an earlier item do not show in this
    // dialog.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();

    // A zero offset makes the new dialog open scrolled to the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

  final Radio93680 radio;
  final AudioItem item;
}
