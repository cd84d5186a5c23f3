/*
 * Shows plain track info for an item on Radio93649. It removes dialog 3 and clears the pending
 * item and task, fills the title and description from the item and blanks the other fields, then
 * shows dialog 2 from the top.
 */
package com.mivorio.dev378700.app462095;

final class SecondShowTrackInfoTask implements Runnable
{
  final Radio93649 radio;
  final AudioItem item;

  SecondShowTrackInfoTask(Radio93649 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run(){
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.infoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
