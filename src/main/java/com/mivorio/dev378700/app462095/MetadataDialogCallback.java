/*
 * Receives stream metadata for an item, fills the Radio93685 track info fields and shows dialog 2
 * after removing dialog 3. With metadata, the song title is appended to the item title after a
 * blank line, and a multi-line status, listener and bitrate summary becomes the shoutcast text. A
 * null or empty result leaves just the item title. Artist, album and year are blanked on both
 * paths, and the task reference is cleared.
 */
package com.mivorio.dev378700.app462095;

final class MetadataDialogCallback
  implements MetadataListener3
{
  final Radio93685 radio;
  final AudioItem item;

  MetadataDialogCallback(Radio93685 paramRadio93685, AudioItem paramAudioItem)
  {
    this.radio = paramRadio93685;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataReceived(StreamInfo paramStreamInfo)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    // The != is a reference test, so only the exact StreamInfo.empty() instance counts as empty.
    if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
    {
      String str1 = System.getProperty("line.separator");
      if (paramStreamInfo.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + str1 + str1 + paramStreamInfo.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      StringBuilder localStringBuilder = new StringBuilder();
      // Any non-zero status reads as online and zero as offline; the next lines are formatted
      // strings, with current and unique listeners sharing one line.
      localStringBuilder.append(paramStreamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(str1)
        .append(radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners()) })).append(str1)
        .append(radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) })).append(str1)
        .append(radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) })).append(str1)
        .append(radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
      radio.trackInfoShoutcast = localStringBuilder.toString();
    }
    else
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
