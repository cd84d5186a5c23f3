/*
 * Shows dialog 2 for a Radio93677 item without any lookup data. It removes dialog 3 and drops the
 * pending item and loader. Only the title and description are set; every other track-info field is
 * blanked and the scroll offset is reset to the top.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable4 implements Runnable {

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingInfoItem = null;
    radio.trackInfoLoader = null;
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

  ShowTrackInfoRunnable4(Radio93677 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
