/*
 * Resets Radio93684's pending track-info request, assigns every dialog field and then opens dialog
 * 2.
 */
package com.mivorio.dev378700.app462095;

/**
 * Opens the track-info dialog with only the title and description; every metadata field is empty.
 */
final class AltShowTrackInfoTask implements Runnable {
   final Radio93684 radio;
   final AudioItem item;

   AltShowTrackInfoTask(Radio93684 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // Dialog 3 is removed first, and the stored item and infoTask are cleared, so no request
      // stays pending once dialog 2 opens.
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.infoTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // All fields, the zeroed scroll offset and showingTrackInfo are set before showDialog(2) is
      // called.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
