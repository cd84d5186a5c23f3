/*
 * Handles stream metadata for one radio item in Radio93666. It closes dialog 3, clears the pending
 * lookup fields and builds the trackInfo text, from the metadata or, when there is none, from the
 * item alone. It then resets the scroll offset, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioStreamInfoCallback
  implements MetadataListener3
{
  final Radio93666 radio;
  final AudioItem item;
  
  RadioStreamInfoCallback(Radio93666 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamInfo info)
  {
    this.radio.removeDialog(3);
    this.radio.gettingTrackInfoItem = null;
    // Only the shared StreamInfo.empty() instance counts as no data, because it is compared by
    // identity.
    if ((info != null) && (info != StreamInfo.empty()))
    {
      String networkNewline = System.getProperty("line.separator");
      // When a song title is present it follows a blank line: item title, two separators, then the
      // song title.
      if (info.getSongTitle().length() > 0) {
        this.radio.trackInfoTitle = (this.item.getTitle() + networkNewline + networkNewline + info.getSongTitle());
      } else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }
      // A zero status means offline, and any other value means online.
      String status = info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      String currentListeners = this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) });
      String peakListeners = this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) });
      String maxListeners = this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) });
      String bitrate = this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) });
      // Five lines are joined by the system line separator: status, current and unique listeners,
      // peak, maximum, and bitrate.
      this.radio.trackInfoShoutcast = (status + networkNewline + currentListeners + networkNewline + peakListeners + networkNewline + maxListeners + networkNewline + bitrate);
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    
    // These fields do not come from stream metadata, so they are blanked and values from an
    // earlier lookup cannot show through.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getImage();
    
    // Resetting the offset makes the new dialog open scrolled to the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    // Clearing infoTask here means a later cancel of dialog 3 finds no task to stop.
    this.radio.infoTask = null;
    this.radio.showDialog(2);
  }
}
