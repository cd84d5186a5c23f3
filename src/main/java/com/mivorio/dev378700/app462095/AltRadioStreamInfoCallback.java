/*
 * Turns stream metadata received for one radio item into the text of Radio93668's track-info
 * dialog. It closes dialog 3 and fills the trackInfo fields, from the metadata or, when there is
 * none, from the item alone. It then sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class AltRadioStreamInfoCallback
  implements MetadataListener3
{
  final Radio93668 radio;
  final AudioItem item;
  
  AltRadioStreamInfoCallback(Radio93668 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamInfo info)
  {
    this.radio.removeDialog(3);
    Radio93668.access$4200(this.radio);
    // The comparison is by identity, so only the shared StreamInfo.empty() instance counts as no
    // data.
    if ((info != null) && (info != StreamInfo.empty()))
    {
      String networkNewline = System.getProperty("line.separator");
      // A non-empty song title goes after a blank line: the item title, two line separators, then
      // the song title.
      if (info.getSongTitle().length() > 0) {
        this.radio.trackInfoTitle = (this.item.getTitle() + networkNewline + networkNewline + info.getSongTitle());
      } else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }
      // Any nonzero status reads as online and zero reads as offline.
      String status = info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      String currentListeners = this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) });
      String peakListeners = this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) });
      String maxListeners = this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) });
      String bitrate = this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) });
      // Joins five lines with the system line separator: status, current and unique listeners,
      // peak listeners, maximum listeners, then bitrate.
      this.radio.trackInfoShoutcast = (status + networkNewline + currentListeners + networkNewline + peakListeners + networkNewline + maxListeners + networkNewline + bitrate);
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    
    // Stream metadata carries no artist, album or year, so these are blanked and values from an
    // earlier lookup are not shown.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getImage();
    
    Radio93668.access$4600(this.radio);
    this.radio.showingTrackInfo = true;
    Radio93668.access$5000(this.radio);
    this.radio.showDialog(2);
  }
}
