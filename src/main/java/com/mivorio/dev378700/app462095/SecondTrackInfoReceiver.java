/*
 * Receives track info for an item and shows it in Radio93649's dialog 2 after removing dialog 3.
 * The title and description always come from the item, while artist, album and year come from the
 * result, or are blank when it is null.
 */
package com.mivorio.dev378700.app462095;

final class SecondTrackInfoReceiver implements TrackInfoListener
{
  final Radio93649 radio;
  final AudioItem item;

  SecondTrackInfoReceiver(Radio93649 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo result){
    radio.removeDialog(3);
    radio.pendingItem = null;
  radio.trackInfoTitle = item.getTitle();
  if (result != null){
      radio.trackInfoArtist = result.getArtist();
      radio.trackInfoAlbum = result.getAlbum();
      radio.trackInfoYear = result.getYear();
  } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
  }
  radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
  radio.trackInfoScrollY = 0;
  radio.showingTrackInfo = true;
  radio.infoTask = null;
  radio.showDialog(2);
  }
}
