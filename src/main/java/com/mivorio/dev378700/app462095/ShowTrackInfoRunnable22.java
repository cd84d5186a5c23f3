package com.mivorio.dev378700.app462095;

/**
 * Shows the info dialog with only the item's title and details, with no looked-up fields.
 */
final class ShowTrackInfoRunnable22 implements Runnable {

  @Override
  public final void run() {
    radio.removeDialog(3);
    com.mivorio.dev378700.app462095.Radio93678.clearTrackInfo(radio);
    com.mivorio.dev378700.app462095.Radio93678.refreshTrackInfo(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoExtra = item.getDetails();
    com.mivorio.dev378700.app462095.Radio93678.populateTrackInfo(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  ShowTrackInfoRunnable22(Radio93678 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
