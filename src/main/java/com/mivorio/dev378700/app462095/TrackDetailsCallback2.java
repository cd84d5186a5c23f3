/*
 * Applies fetched track details for one item to Radio93666. It closes dialog 3 and clears the
 * pending item and task. It sets the title from the item and the artist, album and year from the
 * details, and blanks the stream text. It then resets the scroll offset and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class TrackDetailsCallback2
  implements TrackInfoListener
{
  final Radio93666 radio;
  final AudioItem item;
  
  TrackDetailsCallback2(Radio93666 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo details)
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackInfoItem = null;
    
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null details object still opens the dialog, with the artist, album and year blank.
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
    
    // Zero makes the new dialog start at the top instead of at an earlier scroll position.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.infoTask = null;
    this.radio.showDialog(2);
  }
}
