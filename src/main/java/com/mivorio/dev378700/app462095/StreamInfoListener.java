/*
 * Receives track info for one item and fills the activity's track info fields. It closes dialog 3,
 * takes artist, album and year from the result, and takes title and image from the item. It then
 * clears the task and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class StreamInfoListener
  implements TrackInfoListener
{
  StreamInfoListener(Radio93707 activity, AudioItem audioItem)
  {
    this.radio = activity;
    this.item = audioItem;
  }

  final Radio93707 radio;
  final AudioItem item;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with artist, album and year blank.
    if (null != trackInfo) {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getImage();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;

    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
