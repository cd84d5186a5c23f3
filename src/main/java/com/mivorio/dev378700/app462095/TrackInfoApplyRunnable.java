/*
 * Shows track info for an item using only its title and image value. It closes dialog 3, clears
 * the pending item and task, blanks the artist, album, year and stream text, resets the scroll
 * offset and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoApplyRunnable
  implements Runnable
{
  final Radio93666 radio;
  final AudioItem item;
  
  TrackInfoApplyRunnable(Radio93666 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackInfoItem = null;
    this.radio.infoTask = null;
    
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getImage();
    
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
