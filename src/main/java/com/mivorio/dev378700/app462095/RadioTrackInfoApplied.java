/*
 * Shows dialog 2 with only the item's title and image after removing dialog 3. It clears
 * trackInfoItem and infoTask, blanks artist, album, year and status text, and resets the saved
 * scroll offset to 0.
 */
package com.mivorio.dev378700.app462095;

final class RadioTrackInfoApplied implements Runnable
{
    final Radio93712 radio;
    final AudioItem item;
    RadioTrackInfoApplied(final Radio93712 rd, final AudioItem au)
    {
        radio=rd; item=au;
    }
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle=item.getTitle();
        radio.trackInfoArtist="";
        radio.trackInfoAlbum="";
        radio.trackInfoYear="";
        radio.trackInfoShoutcast="";
        radio.trackInfoDescription=item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo=true;
        radio.showDialog(2);
    }
}
