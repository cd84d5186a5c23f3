/*
 * Turns stream metadata for one playlist item into the activity's track-info fields and then shows
 * dialog 2. It first removes dialog 3 and clears the pending item. It then builds the title and a
 * multi-line status text, blanks artist, album and year, resets the scroll position and sets
 * showingTrackInfo. All fields are assigned before showDialog is called.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback6
    implements MetadataListener3 {

    MetadataCallback6(Radio93636 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        // A null result and the shared empty instance are both treated as no metadata: the title
        // is the item's own and the status text is empty.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is placed after the item title with a blank line between,
            // which takes two separators. Otherwise the item title stands alone.
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Any non-zero status counts as online. Each formatted line ends with a separator
            // except the last one, bitrate.
            StringBuilder stringbuilder = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator);
            Object currentArgs[] = new Object[2];
            currentArgs[0] = Integer.valueOf(streaminfo.getCurrentListeners());
            currentArgs[1] = Integer.valueOf(streaminfo.getUniqueListeners());
            stringbuilder = stringbuilder.append(radio.getString(R.string.metadata_current_listeners, currentArgs)).append(lineSeparator);
            Object peakArgs[] = new Object[1];
            peakArgs[0] = Integer.valueOf(streaminfo.getPeakListeners());
            stringbuilder = stringbuilder.append(radio.getString(R.string.metadata_peak_listeners, peakArgs)).append(lineSeparator);
            Object maxArgs[] = new Object[1];
            maxArgs[0] = Integer.valueOf(streaminfo.getMaxListeners());
            stringbuilder = stringbuilder.append(radio.getString(R.string.metadata_max_listeners, maxArgs)).append(lineSeparator);
            Object bitrateArgs[] = new Object[1];
            bitrateArgs[0] = Integer.valueOf(streaminfo.getBitrate());
            radio.trackInfoShoutcast = stringbuilder.append(radio.getString(R.string.metadata_bitrate, bitrateArgs)).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The description field receives the item's image value, not a text description.
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }

    final Radio93636 radio;
    final AudioItem item;
}
