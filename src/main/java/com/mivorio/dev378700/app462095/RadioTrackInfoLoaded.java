/*
 * Removes dialog 3 and calls the access$4200 and access$5000 helpers. It then fills the track-info
 * fields with the item's title and image and blank tag and status text, calls access$4600, sets
 * showingTrackInfo and finally shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class RadioTrackInfoLoaded implements Runnable
{
    final Radio93710 radio;
    final AudioItem item;

    RadioTrackInfoLoaded(final Radio93710 rd, final AudioItem au)
    {
        radio=rd; item=au;
    }
    public final void run()
    {
        radio.removeDialog(3);
        Radio93710.access$4200(radio);
        Radio93710.access$5000(radio);
        radio.trackInfoTitle=item.getTitle();
        radio.trackInfoArtist="";
        radio.trackInfoAlbum="";
        radio.trackInfoYear="";
        radio.trackInfoShoutcast="";
        radio.trackInfoDescription=item.getImage();
        Radio93710.access$4600(radio);
        radio.showingTrackInfo=true;
        radio.showDialog(2);
    }
}
