package com.mivorio.dev378700.app462095;

/**
 * Fills Radio93649's track-info fields from a metadata lookup for the item, then shows dialog 2.
 */
final class SecondTrackInfoReceiver implements ShowResultListener
{
  final Radio93649 radio;
  final AudioItem item;

  SecondTrackInfoReceiver(Radio93649 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onResult(MetadataResult result){
    radio.removeDialog(3);
    Radio93649.access$4200(radio);
  radio.trackInfoTitle = item.getTitle();
  // A null result blanks artist, album and year instead of failing.
  if (result != null){
      radio.trackInfoArtist = result.getArtist();
      radio.trackInfoAlbum = result.getAlbum();
      radio.trackInfoYear = result.getYear();
  } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
  }
  // Tag lookups carry no stream status, so that text is cleared.
  radio.trackInfoShoutcast = "";
      radio.trackDetail = item.getDetails();
  Radio93649.access$4600(radio);
  radio.showingTrackInfo = true;
  Radio93649.access$5000(radio);
  radio.showDialog(2);
  }
}
