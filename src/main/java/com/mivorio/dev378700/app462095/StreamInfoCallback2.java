/*
 * On track info for the item, removes dialog 3, fills the track-info fields and shows dialog 2,
 * running the activity's access$4200, access$4600 and access$5000 steps in between. The title and
 * description come from the item. Artist, album and year come from the info, or are blank when it
 * is null, and the stream text is cleared.
 */
package com.mivorio.dev378700.app462095;

final class StreamInfoCallback2 implements TrackInfoListener
{
    final Radio93710 radio;
    final AudioItem item;

    StreamInfoCallback2(Radio93710 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio93710.access$4200(radio);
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
        Radio93710.access$4600(radio);
        radio.showingTrackInfo = true;
        Radio93710.access$5000(radio);
        radio.showDialog(2);
    }
}
