/*
 * Receives a TrackInfo result for one AudioItem and moves it into the Radio93719 activity's track
 * info fields. It then removes dialog 3, clears the pending item and task, resets the scroll
 * position and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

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
        Radio93719.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog; artist, album and year become empty strings rather
        // than null.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // This path never fills the shoutcast text, so it is blanked to drop text left from an
        // earlier item.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();

        Radio93719.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio93719.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
