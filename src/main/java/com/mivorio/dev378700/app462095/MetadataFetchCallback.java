/*
 * When track info arrives, removes dialog 3, clears the pending item and task, fills the
 * track-info fields and shows dialog 2. The title and description come from the item. Artist,
 * album and year come from the info, or are blank when it is null, and the scroll offset goes back
 * to 0.
 */
package com.mivorio.dev378700.app462095;

final class MetadataFetchCallback implements TrackInfoListener
{
    final Radio93708 radio;
    final AudioItem item;

    MetadataFetchCallback(Radio93708 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
