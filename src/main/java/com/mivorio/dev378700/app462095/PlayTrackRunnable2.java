package com.mivorio.dev378700.app462095;

/**
 * Show the track info dialog with the item's own details only.
 */
final class PlayTrackRunnable2 implements Runnable {
    /**
     * Fallback used when no lookup result is available; the title and detail come from the item
     * alone.
     */
    final Radio93738 radio;
    final AudioItem item;

    PlayTrackRunnable2(final Radio93738 input_radio, final AudioItem input_item) {
        this.radio = input_radio;
        this.item = input_item;
    }

    @Override
    public final void run() {
        // close the loading dialog
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        this.radio.trackInfoTask = null;

        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();

        // Every other field is overwritten here, so values from an earlier track never leak into
        // this dialog.
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;
        // show the track info dialog
        this.radio.showDialog(2);

    }
}
