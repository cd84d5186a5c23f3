/*
 * Takes the tags read for Radio93657. It closes dialog 3, clears trackInfoItem and trackInfoTask,
 * takes the title from the item and artist, album and year from the TrackInfo, blanks the status
 * text, and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback93657
  implements TrackInfoListener
{
  final AudioItem item;
  final Radio93657 radio;

  TrackInfoCallback93657(Radio93657 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null info means empty strings; TrackInfo.empty() is non-null and passes its null fields
    // through.
    if (trackInfo != null)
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
