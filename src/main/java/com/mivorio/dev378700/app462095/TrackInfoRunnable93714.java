package com.mivorio.dev378700.app462095;

/**
 * Shows the track dialog with only the item's title and description.
 */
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
        radio.endTrackInfoLoading();
        // State is reset first here, while the callback resets after applying the fields.
        radio.resetTrackInfoState();

        radio.trackInfoTitle = item.getTitle();

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoShoutcast = "";
        radio.trackInfoDetail = item.getDescription();
        radio.applyTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
