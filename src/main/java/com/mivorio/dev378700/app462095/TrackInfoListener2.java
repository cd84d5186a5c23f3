/*
 * Handles a track-info lookup result for one item by writing Radio93642's fields directly and
 * opening dialog 2. A null result gives empty artist, album and year. The title and description
 * come from the item, and the Shoutcast text is empty. Dialog 3 and the pending item are cleared
 * first, the scroll is reset to 0, and the task is cleared before the dialog is shown.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoListener2 implements TrackInfoListener
{
  final Radio93642 radio;
  final AudioItem item;

  TrackInfoListener2(Radio93642 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    String originalTitle = this.item.getTitle();
    this.radio.trackInfoTitle = originalTitle;
    if (null != trackInfo)
    {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
  }
}
