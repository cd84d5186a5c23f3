/*
 * Receives track info for one AudioItem and fills the track-info fields of Radio93652, then swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataLoadedListenerAlt
    implements TrackInfoListener
{

    MetadataLoadedListenerAlt(Radio93652 radio93652, AudioItem audioitem)
    {
        radio = radio93652;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadataresult)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year rather than skipping the dialog; the
        // stream-details text is always emptied here.
        if(metadataresult != null)
        {
            radio.trackInfoArtist = metadataresult.getArtist();
            radio.trackInfoAlbum = metadataresult.getAlbum();
            radio.trackInfoYear = metadataresult.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so that a new item opens at the top, and the loader is
        // released before the dialog is shown.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio93652 radio;
}
