/*
 * Receives track info for an item and shows it in Radio93648's dialog 2 after removing dialog 3.
 * The title and description always come from the item, while artist, album and year come from the
 * result, or are blank when it is null.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoReceiver implements TrackInfoListener
{
  final Radio93648 radio;
  final AudioItem item;

  TrackInfoReceiver(Radio93648 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo result)
  {
    radio.removeDialog(3);
    Radio93648.clearTrackInfoItem(radio);
    radio.trackTitle = item.getTitle();
    if (result != null){
      radio.trackArtist = result.getArtist();
      radio.trackAlbum = result.getAlbum();
      radio.trackYear = result.getYear();
    } else {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    Radio93648.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    Radio93648.clearPendingTask(radio);
        radio.showDialog(2);
  }
}
