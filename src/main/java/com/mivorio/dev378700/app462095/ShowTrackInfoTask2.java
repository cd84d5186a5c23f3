/*
 * Shows the Radio93715 track-info dialog with only the item's title and description. It clears the
 * pending item and task, blanks the other fields, resets the scroll and removes dialog 3 before
 * showing dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ShowTrackInfoTask2
    implements Runnable
{

    ShowTrackInfoTask2(Radio93715 radio93715, AudioItem audioitem)
    {
        radio = radio93715;
        item = audioitem;
    }

    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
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

    final Radio93715 radio;
    final AudioItem item;
}
