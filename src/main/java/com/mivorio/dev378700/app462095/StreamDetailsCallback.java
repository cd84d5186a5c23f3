/*
 * Receives track details for an audio item and shows them in dialog 2 of the Radio93653 activity
 * after removing dialog 3 and clearing the pending track. Artist, album and year come from the
 * TrackInfo, or are blank when it is null; the status text is always blank and the description is
 * the item's image.
 */
package com.mivorio.dev378700.app462095;

final class StreamDetailsCallback
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio93653.clearPendingTrack(radio);
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getImage();
        Radio93653.clearTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio93653.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio93653 radio;
    final AudioItem item;

    StreamDetailsCallback(Radio93653 activity, AudioItem audioitem)
    {
        radio = activity;
        item = audioitem;
    }
}
