/*
 * Shows plain track info for an item on Radio93648. It removes dialog 3 and clears the item and
 * pending task, fills the title and description from the item and blanks the other fields, then
 * resets the scroll and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoTask4 implements Runnable
{
  final Radio93648 radio;
  final AudioItem item;

  ShowTrackInfoTask4(Radio93648 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run(){
    radio.removeDialog(3);
    Radio93648.clearTrackInfoItem(radio);
    Radio93648.clearPendingTask(radio);
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    Radio93648.resetTrackInfoScroll(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
      }
}
