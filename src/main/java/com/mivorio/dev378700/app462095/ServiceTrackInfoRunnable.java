/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * the item and task. Artist, album, year and Shoutcast text are set empty, and the scroll is
 * reset.
 */
package com.mivorio.dev378700.app462095;

final class ServiceTrackInfoRunnable implements Runnable
{
  final Radio93644 radio;
  final AudioItem item;

  ServiceTrackInfoRunnable(Radio93644 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio93644.clearTrackInfoItem(this.radio);
    Radio93644.clearTrackInfoTask(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio93644.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
