package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog from fetched tags, with blanks when none arrive.
 */
final class TrackInfoDialogListener implements TrackInfoListener {

  TrackInfoDialogListener(final Radio93679 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onTrackInfoReceived(final TrackInfo trackInfo) {
    radio.removeDialog(3);

    Radio93679.clearTrackInfoState(radio);
    radio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with only the title and description.
    if (trackInfo != null) {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    }
    else {
      //? no track info: leave artist, album and year empty
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // Stream text is always blank for tagged tracks.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDetail = item.getDescription();

    Radio93679.updateTrackInfoViews(radio);
    // The flag is set before the dialog is prepared and shown.
    radio.showingTrackInfo = true;
    Radio93679.prepareTrackInfoDialog(radio);
    radio.showDialog(2);
  }

  final Radio93679 radio;
  final AudioItem item;
}
