/*
 * Receives the metadata result for one AudioItem and turns it into the activity's track-info
 * fields, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class MetadataLoadedListener
    implements ShowResultListener
{

    MetadataLoadedListener(Radio93651 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onResult(MetadataResult metadataresult)
    {
        radio.removeDialog(3);
        // clearTrackInfo runs first, so every field written after it overrides what it reset.
        radio.clearTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and genre; title and
        // description always come from the item.
        if(metadataresult != null)
        {
            radio.trackInfoArtist = metadataresult.getArtist();
            radio.trackInfoAlbum = metadataresult.getAlbum();
            radio.trackInfoGenre = metadataresult.getGenre();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoGenre = "";
        }
        radio.trackInfoDetails = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        // The flag and the views are updated before showDialog(2), so the dialog is opened only
        // after every field has been filled.
        radio.trackInfoShowing = true;
        radio.updateTrackInfoViews();
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio93651 radio;
}
