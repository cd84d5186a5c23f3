/*
 * Shows the track-info dialog for an audio item with only its title and image as description,
 * after removing dialog 3 and clearing the pending track and the task. Artist, album, year and
 * status text are blanked, clearTrackInfoScroll is called, and showingTrackInfo is set before
 * dialog 2 opens.
 */
package com.mivorio.dev378700.app462095;

final class UiResetRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio93653.clearPendingTrack(radio);
        Radio93653.clearTrackInfoTask(radio);
        radio.trackInfoTitle = audioItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getImage();
        Radio93653.clearTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio93653 radio;
    final AudioItem audioItem;

    UiResetRunnable(Radio93653 activity, AudioItem audioitem)
    {
        radio = activity;
        audioItem = audioitem;
    }
}
