/*
 * Shows track info for an item that has no metadata: only the title and description come from the
 * item, and the other fields are emptied.
 */
package com.mivorio.dev378700.app462095;

final class NoMetadataTask
    implements Runnable
{

    NoMetadataTask(Radio93651 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        radio.updateTrackInfoViews();
        // These are written after clearTrackInfo and updateTrackInfoViews, so the refreshed views
        // do not yet hold this item's values.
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
    final Radio93651 radio;
}
