/*
 * Handles a track-info lookup result for one item by filling Radio93644's track-info fields and
 * opening dialog 2. A null result leaves artist, album and year empty. The title and description
 * always come from the item, and the Shoutcast text is always empty. Dialog 3 is removed first,
 * and the task reference is cleared just before dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

final class ServiceTrackInfoListener implements TrackInfoListener
{
  final Radio93644 radio;
  final AudioItem item;

  ServiceTrackInfoListener(Radio93644 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    Radio93644.clearTrackInfoItem(this.radio);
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
    Radio93644.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio93644.clearTrackInfoTask(this.radio);
    this.radio.showDialog(2);
  }
}
