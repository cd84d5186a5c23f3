package com.mivorio.dev378700.app462095;

/**
 * Fills track-info fields from a lookup result and replaces the loading dialog with the info
 * dialog.
 */
final class ShowInfoCallback2 implements TrackInfoListener {
  @Override
  public final void onInfo2(TrackInfo trackInfo) {
    radio.removeDialog(3);
    com.mivorio.dev378700.app462095.Radio93678.clearTrackInfo(radio);
    radio.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year empty while the title and details still show.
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
    com.mivorio.dev378700.app462095.Radio93678.populateTrackInfo(radio);
    radio.showingTrackInfo = true;
    com.mivorio.dev378700.app462095.Radio93678.refreshTrackInfo(radio);
    radio.showDialog(2);
  }

  ShowInfoCallback2(Radio93678 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
