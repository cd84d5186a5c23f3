package com.mivorio.dev378700.app462095;

/**
 * Shows the track-info dialog with only title and image, blanking the other fields.
 */
final class ClearInfoRunnable
  implements Runnable
{
  ClearInfoRunnable(Radio93707 activity, AudioItem audioItem)
  {
    this.radio = activity;
    this.item = audioItem;
  }

  final Radio93707 radio;
  final AudioItem item;

  @Override
  public final void run() {
    radio.removeDialog(3);

    Radio93707.clearTrackInfoTask(radio);
    // The dialog is refreshed before the fields are reset, so it still sees the old values.
    Radio93707.refreshTrackInfoDialog(radio);

    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoImage = item.getImage();
    Radio93707.bindTrackInfoFields(radio);

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
