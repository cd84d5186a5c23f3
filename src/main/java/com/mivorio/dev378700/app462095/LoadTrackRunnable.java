/*
 * Shows track info for one item on Radio93706 using only its title and description. It removes
 * dialog 3 and clears the pending item and current task. It blanks the artist, album, year and
 * Shoutcast fields and resets the scroll offset. Only after every field is set does it call
 * showDialog(2).
 */
package com.mivorio.dev378700.app462095;

final class LoadTrackRunnable
implements Runnable
{
    final AudioItem item;
    final Radio93706 radio;

    LoadTrackRunnable(Radio93706 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
