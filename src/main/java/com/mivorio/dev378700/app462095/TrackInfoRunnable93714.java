/*
 * Opens the track-info dialog using the item's title and description alone, with artist, album,
 * year and Shoutcast text left empty. Dialog 3 is removed and access$4200 and access$5000 run
 * first. access$4600 runs before showingTrackInfo is set and dialog 2 is shown.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoRunnable93714 implements Runnable{
    final Radio93714 radio;
    final AudioItem item;

    TrackInfoRunnable93714 (Radio93714 r, AudioItem ai){
        radio = r;
        item = ai;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio93714.access$4200(radio);
        Radio93714.access$5000(radio);

        radio.trackInfoTitle = item.getTitle();

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93714.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
