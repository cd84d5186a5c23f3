package com.mivorio.dev378700.app462095;

/**
 * Shows the dialog with only the item's title and description, without any lookup.
 */
final class ShowTrackInfoRunnable5 implements Runnable {

  ShowTrackInfoRunnable5(final Radio93679 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void run() {
    radio.removeDialog(3);

    Radio93679.clearTrackInfoState(radio);
    // Prepared before the fields are filled. updateTrackInfoViews below pushes the values into the
    // views.
    Radio93679.prepareTrackInfoDialog(radio);

    //? show the item title and description only
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDetail = item.getDescription();

    Radio93679.updateTrackInfoViews(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio93679 radio;
  final AudioItem item;
}
