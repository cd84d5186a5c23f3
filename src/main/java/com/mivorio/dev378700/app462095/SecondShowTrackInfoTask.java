package com.mivorio.dev378700.app462095;

/**
 * Shows track info using only the item's own title and details, with every metadata field blanked.
 */
final class SecondShowTrackInfoTask implements Runnable
{
  final Radio93649 radio;
  final AudioItem item;

  SecondShowTrackInfoTask(Radio93649 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run(){
    radio.removeDialog(3);
    Radio93649.access$4200(radio);
    // Called before the fields are filled, unlike the listeners, which call it afterwards.
    Radio93649.access$5000(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackDetail = item.getDetails();
    Radio93649.access$4600(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
