/*
 * Takes the track info delivered for one item and fills Radio93706's track-info fields before
 * showing dialog 2; the title and description always come from the item itself.
 */
package com.mivorio.dev378700.app462095;

final class MetadataResultCallback
implements TrackInfoListener
{
    final AudioItem item;
    final Radio93706 radio;

    MetadataResultCallback(Radio93706 radio, AudioItem item)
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
        // A null result leaves artist, album and year as empty strings rather than null.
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
        // currentTask is cleared only after every field is set, just before the dialog is shown.
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
