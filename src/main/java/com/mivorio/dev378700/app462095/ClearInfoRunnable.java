/*
 * Closes dialog 3, clears the pending request and task, then opens dialog 2. The dialog shows only
 * the item's title and image; artist, album, year and stream details are blank and the scroll
 * position is reset to the top.
 */
package com.mivorio.dev378700.app462095;

final class ClearInfoRunnable
  implements Runnable
{
  ClearInfoRunnable(Radio93707 activity, AudioItem audioItem)
  {
    this.radio = activity;
    this.item = audioItem;
  }

  final Radio93707 radio;
  final AudioItem item;

  @Override
  public final void run() {
    radio.removeDialog(3);

    radio.pendingTrackInfoItem = null;
    radio.trackInfoTask = null;

    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getImage();
    radio.trackInfoScrollY = 0;

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
