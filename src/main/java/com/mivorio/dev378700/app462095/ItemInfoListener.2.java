package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog once the track info lookup has finished.
 */
final class ItemInfoListener implements TrackInfoListener {
    final Radio93663 radio;
    final AudioItem item;

    ItemInfoListener(Radio93663 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(TrackInfo info) {
        // Dismiss loading dialog and show result dialog
        radio.removeDialog(3);
        // Clearing first means no field left over from an earlier item survives into this dialog;
        // every field is then set again below.
        Radio93663.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with the title and image and blank detail fields.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio93663.refreshTrackInfoLabels(radio);
        radio.showingTrackInfo = true;
        Radio93663.resetTrackInfoState(radio);
        // The flag is set before the dialog opens, so the dialog's cancel and click listeners can
        // clear it again.
        radio.showDialog(2);
    }
}
