/*
 * Runnable that closes dialog 3, clears trackInfoItem and trackInfoTask, and fills Radio93657's
 * track-info fields with the item's title and description only. Tags and status text are blank,
 * and dialog 2 opens scrolled to the top.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable93657
  implements Runnable
{
  final AudioItem item;
  final Radio93657 radio;

  TrackInfoRunnable93657(Radio93657 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoItem = null;
    this.radio.trackInfoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
