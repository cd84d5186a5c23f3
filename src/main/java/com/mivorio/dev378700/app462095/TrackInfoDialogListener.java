/*
 * Receives track info for a Radio93679 item. It closes dialog 3 and fills the track info fields,
 * then resets scrolling, clears the task and shows dialog 2. Artist, album and year come from the
 * TrackInfo, or are blank when it is null. The title and description always come from the item.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoDialogListener implements TrackInfoListener {

  TrackInfoDialogListener(final Radio93679 radio, final AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onTrackInfo(final TrackInfo trackInfo) {
    radio.removeDialog(3);

    Radio93679.clearTrackInfoItem(radio);
    radio.m_trackInfoTitle = item.getTitle();
    if (trackInfo != null) {
      radio.m_trackInfoArtist = trackInfo.getArtist();
      radio.m_trackInfoAlbum = trackInfo.getAlbum();
      radio.m_trackInfoYear = trackInfo.getYear();
    }
    else {
      //? no track info: leave artist, album and year empty
      radio.m_trackInfoArtist = "";
      radio.m_trackInfoAlbum = "";
      radio.m_trackInfoYear = "";
    }
    // The stream block is blanked so that text from an earlier stream lookup does not carry over.
    radio.m_trackInfoShoutcast = "";
    radio.m_trackInfoDescription = item.getDescription();

    Radio93679.resetTrackInfoScrollY(radio);
    radio.m_showingTrackInfo = true;
    Radio93679.clearTrackInfoTask(radio);
    radio.showDialog(2);
  }

  final Radio93679 radio;
  final AudioItem item;
}
