/*
 * Fills the Radio93685 track info fields from only the item's title and description, then shows
 * dialog 2 after removing dialog 3 and dropping any pending task. Artist, album, year and
 * shoutcast text are blanked so an earlier item's values don't linger.
 */
package com.mivorio.dev378700.app462095;

final class BasicTrackInfoRunnable
  implements Runnable
{
  final Radio93685 radio;
  final AudioItem item;

  BasicTrackInfoRunnable(Radio93685 paramRadio93685, AudioItem paramAudioItem)
  {
    this.radio = paramRadio93685;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
