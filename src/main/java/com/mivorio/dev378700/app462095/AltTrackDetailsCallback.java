/*
 * Applies track details fetched for one item to Radio93668. It closes dialog 3, takes the title
 * from the item and the artist, album and year from the details, and clears the stream text. It
 * then sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class AltTrackDetailsCallback
  implements TrackInfoListener
{
  final Radio93668 radio;
  final AudioItem item;
  
  AltTrackDetailsCallback(Radio93668 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo details)
  {
    this.radio.removeDialog(3);
    Radio93668.access$4200(this.radio);
    
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with those three fields blank.
    if (details != null)
    {
      this.radio.trackInfoArtist = details.getArtist();
      this.radio.trackInfoAlbum = details.getAlbum();
      this.radio.trackInfoYear = details.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getImage();
    
    Radio93668.access$4600(this.radio);
    this.radio.showingTrackInfo = true;
    Radio93668.access$5000(this.radio);
    this.radio.showDialog(2);
  }
}
