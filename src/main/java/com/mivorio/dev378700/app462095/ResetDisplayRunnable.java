/*
 * Shows the track info dialog with only the item's title and description, after closing dialog 3
 * and clearing the pending item and the info task; artist, album, year and stream status are left
 * empty.
 */
package com.mivorio.dev378700.app462095;

final class ResetDisplayRunnable implements Runnable
{

    ResetDisplayRunnable(Radio93690 radio1, AudioItem audioitem)
    {
        super();
        this.radio = radio1;
        this.item = audioitem;
    }

    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.pendingInfoItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll is reset so the new dialog opens at the top, not at the last saved offset.
        this.radio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), as in the other paths that open this dialog.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }

    final Radio93690 radio;
    final AudioItem item;
}
