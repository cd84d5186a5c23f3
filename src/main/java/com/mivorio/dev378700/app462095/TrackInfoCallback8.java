package com.mivorio.dev378700.app462095;

/**
 * Fills the shared track info fields on the radio from a loaded lookup and then opens the track
 * info dialog.
 */
final class TrackInfoCallback8 implements TrackInfoListener {
    final Radio93738 radio;
    final AudioItem item;

    TrackInfoCallback8(final Radio93738 input_radio, final AudioItem input_item) {
        this.radio = input_radio;
        this.item = input_item;
    }

    @Override
    public final void onLoaded(final TrackInfo trackInfo) {

        // close the loading dialog
        this.radio.removeDialog(3);
        Radio93738.access$4200(this.radio);

        this.radio.trackInfoTitle = this.item.getTitle();

        // A null result still shows the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";

        this.radio.trackInfoDetail = this.item.getDetail();

        Radio93738.access$4600(this.radio);

        // Set before the dialog opens; the dialog's cancel and click listeners clear it again.
        this.radio.showingTrackInfo = true;

        Radio93738.access$5000(this.radio);

        // show the track info dialog
        this.radio.showDialog(2);
    }
}
