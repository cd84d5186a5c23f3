package com.mivorio.dev378700.app462095;

final class RadioTrackInfoCallback93699 implements ShowResultListener {
    final Radio93699 radio;
    final AudioItem item;

    RadioTrackInfoCallback93699(Radio93699 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fills the track info fields from the looked-up metadata, then shows dialog 2 after
     * dismissing the loading dialog 3.
     */
    @Override
    public final void onMetadataResult(MetadataResult result) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year and only the
        // item title.
        if (result != null) {
            this.radio.trackInfoArtist = result.getArtist();
            this.radio.trackInfoAlbum = result.getAlbum();
            this.radio.trackInfoYear = result.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArt = this.item.getArtUrl();
        this.radio.refreshTrackInfoViews();
        this.radio.showingTrackInfo = true;
        // State is reset after the fields are filled and before showDialog, so the dialog sees the
        // fresh values.
        this.radio.resetTrackInfoState();
        this.radio.showDialog(2);
    }
}
