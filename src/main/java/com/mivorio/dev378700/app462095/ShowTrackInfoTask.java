/*
 * Clears Radio93683's pending track-info request through its static helpers, assigns every dialog
 * field and then opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

/**
 * Shows the track-info dialog with only the item's title and description, leaving every metadata field
 * empty.
 */
final class ShowTrackInfoTask implements Runnable {
   final Radio93683 radio;
   final AudioItem item;

   ShowTrackInfoTask(Radio93683 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // Dialog 3 is removed first, then the stored item and infoTask are cleared, so no request
      // stays pending when dialog 2 opens.
      this.radio.removeDialog(3);
      Radio93683.clearTrackInfoItem(this.radio);
      Radio93683.clearInfoTask(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio93683.resetTrackInfoScrollY(this.radio);
      // showingTrackInfo is set just before showDialog(2), after every field has been assigned.
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
