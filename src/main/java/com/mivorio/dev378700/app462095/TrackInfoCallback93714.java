/*
 * Fills the activity's track-info fields from a TrackInfo result and shows dialog 2. It first
 * removes dialog 3 and runs access$4200, then runs access$4600 once the fields are set, and runs
 * access$5000 before the dialog is shown.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback93714 implements TrackInfoListener {
    final Radio93714 radio;
    final AudioItem item;

    TrackInfoCallback93714 (Radio93714 r, AudioItem ai) {
        radio = r;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
	   radio.removeDialog(3);
	   Radio93714.access$4200(radio);

		radio.trackInfoTitle = item.getTitle();

        // With a null result, artist, album and year become empty strings.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio93714.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio93714.access$5000(radio);

        // Dialog 2 is shown only after every field is set and showingTrackInfo is true.
        radio.showDialog(2);
    }
}
