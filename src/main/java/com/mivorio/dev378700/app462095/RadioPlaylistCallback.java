/*
 * Fills the activity's track-info fields from fetched tag data for one item and shows dialog 2,
 * after removing dialog 3 and clearing trackInfoItem and infoTask.
 */
package com.mivorio.dev378700.app462095;

final class RadioPlaylistCallback implements TrackInfoListener
{
    final Radio93712 radio;
    final AudioItem item;

    RadioPlaylistCallback(final Radio93712 rd, final AudioItem au)
    {
        radio=rd; item=au;
    }
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle=item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo==null)
        {
            radio.trackInfoArtist="";
            radio.trackInfoAlbum="";
            radio.trackInfoYear="";
        }
        else
        {
            radio.trackInfoArtist=trackInfo.getArtist();
            radio.trackInfoAlbum=trackInfo.getAlbum();
            radio.trackInfoYear=trackInfo.getYear();
        }
        // Status text is always blanked here, and the description comes from the item's image.
        radio.trackInfoShoutcast="";
        radio.trackInfoDescription=item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo=true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
