/*
 * Handles stream metadata for an item of Radio93684. It clears the pending item, builds the dialog
 * title and Shoutcast text from the metadata, blanks artist, album and year, and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class StreamInfoCallback implements MetadataListener3 {
   final Radio93684 radio;
   final AudioItem item;

   StreamInfoCallback(Radio93684 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataReceived(StreamInfo info) {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      // A null result, or the StreamInfo.empty() instance compared by reference, gives just the
      // item title and an empty Shoutcast text.
      if (info != null && info != StreamInfo.empty()) {
         String nl = System.getProperty("line.separator");
         // A non-empty song title goes after a blank line: item title Jazz FM and song Blue give
         // Jazz FM, two line separators, then Blue.
         if (info.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + info.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any non-zero status counts as online.
         if (info.getStatus() != 0) {
            status = this.radio.getString(R.string.metadata_status_online);
         } else {
            status = this.radio.getString(R.string.metadata_status_offline);
         }

         String listeners = this.radio.getString(R.string.metadata_current_listeners, new Object[]{info.getCurrentListeners(), info.getUniqueListeners()});
         String peak = this.radio.getString(R.string.metadata_peak_listeners, new Object[]{info.getPeakListeners()});
         String max = this.radio.getString(R.string.metadata_max_listeners, new Object[]{info.getMaxListeners()});
         String bitrate = this.radio.getString(R.string.metadata_bitrate, new Object[]{info.getBitrate()});
         // The Shoutcast text has five lines joined by the system line separator: status,
         // listeners, peak, max and bitrate.
         this.radio.trackInfoShoutcast = status + nl + listeners + nl + peak + nl + max + nl + bitrate;
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.infoTask = null;
      this.radio.showDialog(2);
   }
}
