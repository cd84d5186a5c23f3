/*
 * Shows the track-info dialog without fetched data. It removes dialog 3, clears the pending item
 * and task, takes the title and description from the item, blanks artist, album, year and stream
 * text, resets the scroll offset to 0 and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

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
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
