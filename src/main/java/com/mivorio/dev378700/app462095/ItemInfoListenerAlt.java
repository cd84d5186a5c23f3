/*
 * Handles a finished track info lookup for Radio93717. It removes dialog 3, fills the trackInfo
 * fields from the item and the result, clears the task and pending item, and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ItemInfoListenerAlt
  implements TrackInfoListener
{
  final Radio93717 radio;
  final AudioItem item;

  ItemInfoListenerAlt(Radio93717 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // With a null result the artist, album and year are empty strings, and the dialog still opens.
    if (info != null)
    {
      this.radio.trackInfoArtist = info.getArtist();
      this.radio.trackInfoAlbum = info.getAlbum();
      this.radio.trackInfoYear = info.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    // A zero scroll makes ScrollToPositionRunnableAlt open the dialog at the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoTask = null;
    this.radio.showDialog(2);
  }
}
