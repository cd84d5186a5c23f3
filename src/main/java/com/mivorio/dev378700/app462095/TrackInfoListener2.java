package com.mivorio.dev378700.app462095;

/**
 * Fills the track-info fields from a fetched TrackInfo and opens dialog 2, falling back to empty
 * artist, album and year when the result is null.
 */
final class TrackInfoListener2 implements TrackInfoListener
{
  final Radio93643 radio;
  final AudioItem item;

  TrackInfoListener2(Radio93643 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is closed before the info dialog is shown.
    this.radio.removeDialog(3);
    Radio93643.access$4200(this.radio);
    String originalTitle = this.item.getTitle();
    this.radio.trackInfoTitle = originalTitle;
    // A null result still opens the dialog, using only the item's title and description.
    if (null != trackInfo)
    {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    // Cleared so stream statistics from an earlier item are never shown for this one.
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio93643.access$4600(this.radio);
    // The flag is set before dialog 2 is shown; the cancel and click listeners reset it to false.
    this.radio.showingTrackInfo = true;
    Radio93643.access$5000(this.radio);
    this.radio.showDialog(2);
  }
}
