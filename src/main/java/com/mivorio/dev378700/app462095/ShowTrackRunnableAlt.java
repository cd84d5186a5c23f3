/*
 * Shows item details on Radio93717 without fetching anything. It clears dialog 3 and the pending
 * item and task, empties artist, album, year and trackInfoShoutcast, and sets the scroll to 0.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackRunnableAlt
  implements Runnable
{
  final Radio93717 radio;
  final AudioItem item;

  ShowTrackRunnableAlt(Radio93717 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  /**
   * Opens the info dialog showing only the item's title and description.
   */
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    this.radio.trackInfoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    // Called last, after every trackInfo field and the showingTrackInfo flag have been set.
    this.radio.showDialog(2);
  }
}
