package com.mivorio.dev378700.app462095;

/**
 * Fills the track-info fields from a lookup result and swaps the loading dialog for the info
 * dialog.
 */
final class ShowInfoCallback implements TrackInfoListener {
  @Override
  public final void onInfo2(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 is shown.
    radio.removeDialog(3);
    com.mivorio.dev378700.app462095.Radio93677.clearTrackInfo(radio);
    radio.trackInfoTitle = item.getTitle();
    if (trackInfo != null) {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoExtra = item.getDetails();
    com.mivorio.dev378700.app462095.Radio93677.populateTrackInfo16(radio);
    radio.showingTrackInfo = true;
    com.mivorio.dev378700.app462095.Radio93677.refreshTrackInfo16(radio);
    radio.showDialog(2);
  }

  ShowInfoCallback(Radio93677 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
