package com.mivorio.dev378700.app462095;

/**
 * Shows the track-info dialog using only the item's own title and detail, clearing every tag
 * field.
 */
final class TrackInfoRunnable
  implements Runnable
{
  final AudioItem item;
  final Radio93657 radio;

  TrackInfoRunnable(Radio93657 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio93657.access$4200(this.radio);
    Radio93657.access$5000(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDetail = this.item.getDetail();
    Radio93657.access$4600(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
