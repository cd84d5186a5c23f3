/*
 * Shows track info for one item on Radio93704 from its title and description alone. It removes
 * dialog 3 and clears pendingTrackInfoItem and trackTask. It blanks the artist, album, year and
 * Shoutcast fields and resets the scroll offset. Every field is set before showDialog(2) is
 * called.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoRunnable2
implements Runnable
{
    final AudioItem item;
    final Radio93704 radio;

    ShowTrackInfoRunnable2(Radio93704 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackTask = null;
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
