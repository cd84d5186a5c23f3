/*
 * Shows dialog 2 with just the item's title and description, after removing dialog 3 and clearing
 * the pending item and task. Other track-info text is set empty and the scroll is reset to 0.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable3 implements Runnable
{
  final Radio93642 radio;
  final AudioItem item;

  TrackInfoRunnable3(Radio93642 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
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
