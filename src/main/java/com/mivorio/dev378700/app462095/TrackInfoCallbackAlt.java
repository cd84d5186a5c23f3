/*
 * Receives fetched track info for a Radio93659 activity: it removes dialog 3, clears the pending
 * item and task, fills the track info fields, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallbackAlt
  implements TrackInfoListener
{
  final AudioItem item;
  final Radio93659 radio;

  TrackInfoCallbackAlt(Radio93659 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still shows the dialog, with artist, album and year set to empty strings.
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
