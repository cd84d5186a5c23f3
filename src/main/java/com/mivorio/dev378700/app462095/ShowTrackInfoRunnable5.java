/*
 * Opens the Radio93679 track info dialog with only the item's title and description. It closes
 * dialog 3 and clears the pending item and task. It blanks artist, album, year and stream fields
 * and resets the scroll offset before showing dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable5 implements Runnable {

  ShowTrackInfoRunnable5(final Radio93679 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void run() {
    radio.removeDialog(3);

    Radio93679.clearTrackInfoItem(radio);
    Radio93679.clearTrackInfoTask(radio);

    //? show the item title and description only
    radio.m_trackInfoTitle = item.getTitle();
    radio.m_trackInfoArtist = "";
    radio.m_trackInfoAlbum = "";
    radio.m_trackInfoYear = "";
    radio.m_trackInfoShoutcast = "";
    radio.m_trackInfoDescription = item.getDescription();

    Radio93679.resetTrackInfoScrollY(radio);
    radio.m_showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio93679 radio;
  final AudioItem item;
}
