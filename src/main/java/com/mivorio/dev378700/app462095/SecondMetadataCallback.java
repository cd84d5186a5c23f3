/*
 * Turns stream metadata for one item into the second activity's track-info fields, then shows
 * dialog 2. It removes dialog 3 and clears trackInfoItem first. It then builds the title and a
 * multi-line status text, blanks artist, album and year, resets the scroll position, sets
 * showingTrackInfo and clears loadTask. Every field is assigned before showDialog runs.
 */
package com.mivorio.dev378700.app462095;

final class SecondMetadataCallback
    implements MetadataListener3 {

    SecondMetadataCallback(Radio93637 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Both null and the shared empty instance mean no metadata: the item's own title is used
        // and the status text is left empty.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title follows the item title after two separators, leaving a blank
            // line. An empty one leaves the item title alone.
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streaminfo.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of zero reads as offline and any other value as online. Every line after it
            // ends with a separator except the final bitrate line.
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
        // The description field is filled from the item's image value.
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }

    final Radio93637 radio;
    final AudioItem item;
}
