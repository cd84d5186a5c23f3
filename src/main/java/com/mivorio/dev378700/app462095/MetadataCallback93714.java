/*
 * Receives stream metadata for one audio item and turns it into the track-info fields of the
 * activity. It first removes dialog 3, then builds a title and a multi-line status block from the
 * StreamInfo. When no usable info came back, it uses the item's title and an empty status block
 * instead. Artist, album and year are always blanked, and the description comes from the item.
 * Dialog 2 is shown last, after showingTrackInfo has been set.
 */
package com.mivorio.dev378700.app462095;

final class MetadataCallback93714 implements MetadataListener3 {
    final Radio93714 radio;
    final AudioItem item;

    MetadataCallback93714(Radio93714 r, AudioItem ai) {
        radio = r;
        item = ai;
    }

    @Override
    public final void onMetadataReceived(StreamInfo streaminfo) {
        radio.removeDialog(3);
        Radio93714.access$4200(radio);
        // Both null and the StreamInfo.empty() instance count as no metadata. The test is by
        // identity, so any other object takes the full branch.
        if (streaminfo != null && streaminfo != StreamInfo.empty()) {
            String s = System.getProperty("line.separator");
            // A song title follows the item title after two line separators, which leaves a blank
            // line between them.
            if (streaminfo.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + s + s + streaminfo.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            String s1;
            String s2;
            String s3;
            String s4;
            String s5;
            // Any nonzero status reads as online; zero reads as offline.
            if (streaminfo.getStatus() != 0)
                s1 = radio.getString(R.string.metadata_status_online);
            else
                s1 = radio.getString(R.string.metadata_status_offline);
            s2 = new StringBuilder().append(s1).append(s).toString();
            s3 = radio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            });
            s4 = (new StringBuilder()).append(s2).append(s3).append(s).toString();
            s5 = radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            });
            // The block ends up as five lines (status, current and unique listeners, peak, max,
            // bitrate), joined by the platform line separator with none at the end.
            radio.trackInfoShoutcast = (new StringBuilder()).append(s4).append(s5).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93714.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio93714.access$5000(radio);
        radio.showDialog(2);
    }
}
