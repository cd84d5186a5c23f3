package com.mivorio.dev378700.app462095;


final class Radio93642TrackInfoCallback implements TrackInfoListener {
    final Radio93642 radio;
    final AudioItem item;

    Radio93642TrackInfoCallback(Radio93642 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = info != null ? info.getArtist() : "";
        this.radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.radio.trackInfoYear = info != null ? info.getYear() : "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
