/*
 * Fills Radio93683's dialog fields from a track-info lookup and the item. It clears the pending
 * request through static helpers, then opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback implements TrackInfoListener {
   final Radio93683 radio;
   final AudioItem item;

   TrackInfoCallback(Radio93683 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.radio.removeDialog(3);
      Radio93683.clearTrackInfoItem(this.radio);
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
      Radio93683.resetTrackInfoScrollY(this.radio);
      this.radio.showingTrackInfo = true;
      Radio93683.clearInfoTask(this.radio);
      this.radio.showDialog(2);
   }
}
