package com.mivorio.dev378700.app462095;

/**
 * Fills the info dialog from looked-up track tags. A null result still shows the dialog, with the
 * title alone.
 */
final class InfoUpdateListener implements TrackInfoListener {
    final Radio93719 radio;
    final AudioItem item;

    InfoUpdateListener(Radio93719 paramRadio93719, AudioItem paramAudioItem) {
        radio = paramRadio93719;
        item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio93719.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();

        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Tag info has no stream details, so any earlier stream text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoArt = item.getArtUrl();

        Radio93719.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio93719.resetInfoState(radio);
        radio.showDialog(2);
    }
}
