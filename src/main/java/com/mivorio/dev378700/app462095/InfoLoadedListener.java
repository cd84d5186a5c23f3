/*
 * Receives a TrackInfo result for one AudioItem and fills the Radio93715 track-info fields. It
 * takes the title and description from the item and the artist, album and year from the result. It
 * then clears the pending task, removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class InfoLoadedListener implements TrackInfoListener
{
    InfoLoadedListener(Radio93715 radio93715, AudioItem audioitem)
    {
        radio = radio93715;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo mtrackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows dialog 2, with blank artist, album and year.
        if(mtrackinfo != null)
        {
            radio.trackInfoArtist = mtrackinfo.getArtist();
            radio.trackInfoAlbum = mtrackinfo.getAlbum();
            radio.trackInfoYear = mtrackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // This path carries no stream statistics, so that text is blanked.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio93715 radio;
    final AudioItem item;
}
