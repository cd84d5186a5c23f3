/*
 * Takes a track-info lookup result for a Radio93678 item. It removes dialog 3, clears the pending
 * item and task, fills the radio's track-info fields, and shows dialog 2 with the scroll reset to
 * the top.
 */
package com.mivorio.dev378700.app462095;

final class ShowInfoCallback2 implements TrackInfoListener {
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year blank. Title and description always come from
    // the item.
    if (trackInfo != null) {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // The stream text is always blank on this path, unlike the metadata callback.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

  ShowInfoCallback2(Radio93678 radio, AudioItem item) {
    super(); this.radio = radio; this.item = item;
  }

  private final AudioItem item;
  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
