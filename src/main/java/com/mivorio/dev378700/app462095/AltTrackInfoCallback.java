/*
 * Receives track info looked up for an item of Radio93684. It fills the dialog fields from that
 * info and the item, clears the pending item and task, and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class AltTrackInfoCallback implements TrackInfoListener {
   final Radio93684 radio;
   final AudioItem item;

   AltTrackInfoCallback(Radio93684 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result leaves artist, album and year empty. The title and description always come
      // from the item, and the Shoutcast text is always empty.
      if (info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.infoTask = null;
      this.radio.showDialog(2);
   }
}
