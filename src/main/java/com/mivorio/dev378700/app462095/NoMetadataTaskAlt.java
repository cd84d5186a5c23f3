package com.mivorio.dev378700.app462095;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
final class NoMetadataTaskAlt
    implements Runnable
{

    NoMetadataTaskAlt(Radio93652 radio93652, AudioItem audioitem)
    {
        radio = radio93652;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        // Views are refreshed after clearing but before the new fields are set, unlike the
        // metadata path.
        radio.updateTrackInfoViews();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoGenre = "";
        radio.trackInfoDetails = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio93652 radio;
}
