/*
 * Handles track info for Radio93652 when no metadata is available: title and description come from
 * the item, and every other text field is emptied.
 */
package com.mivorio.dev378700.app462095;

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
        // The pending item and the loader are cleared, so a new request is not blocked by this
        // one.
        radio.pendingTrackInfoItem = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset goes back to 0, so the dialog opens at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio93652 radio;
}
