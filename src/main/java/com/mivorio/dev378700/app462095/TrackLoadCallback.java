/*
 * Takes the track info delivered for one item and fills Radio93704's track-info fields, then shows
 * dialog 2; the title and description always come from the item.
 */
package com.mivorio.dev378700.app462095;

final class TrackLoadCallback
implements TrackInfoListener
{
    final AudioItem item;
    final Radio93704 radio;

    TrackLoadCallback(Radio93704 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackTask is cleared only once every field is set, just before the dialog is shown.
        radio.trackTask = null;
        radio.showDialog(2);
    }
}
