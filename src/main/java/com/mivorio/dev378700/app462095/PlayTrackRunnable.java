package com.mivorio.dev378700.app462095;

/**
 * Opens the info dialog with only the title and image when no metadata is looked up.
 */
final class PlayTrackRunnable implements Runnable
{
    final Radio93708 radio;
    final AudioItem item;

    PlayTrackRunnable(Radio93708 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio93708.hideProgressDialog(radio);
        // Here the state is saved before the flag is set, so the saved flag keeps its earlier
        // value.
        Radio93708.saveListState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        Radio93708.updatePlaybackUi(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
