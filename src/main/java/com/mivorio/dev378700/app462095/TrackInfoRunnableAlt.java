/*
 * Shows dialog 2 for an item without fetched details. It removes dialog 3, clears the pending item
 * and task, takes the title and description from the item, blanks artist, album, year and
 * shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnableAlt
  implements Runnable
{
  final AudioItem item;
  final Radio93659 radio;

  TrackInfoRunnableAlt(Radio93659 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackItem = null;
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
