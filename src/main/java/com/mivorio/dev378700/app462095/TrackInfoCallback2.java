/*
 * Receives fetched track details for an item, fills the Radio93685 track info fields and shows
 * dialog 2 after removing dialog 3. Artist, album and year come from the result, or are blanked
 * when it is null. Title and description come from the item, and the shoutcast text is cleared.
 * The task reference is dropped, so a later cancel finds no task to stop.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback2
  implements TrackInfoListener
{
  final Radio93685 radio;
  final AudioItem item;

  TrackInfoCallback2(Radio93685 paramRadio93685, AudioItem paramAudioItem)
  {
    this.radio = paramRadio93685;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    if (paramTrackInfo != null)
    {
      radio.trackInfoArtist = paramTrackInfo.getArtist();
      radio.trackInfoAlbum = paramTrackInfo.getAlbum();
      radio.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
