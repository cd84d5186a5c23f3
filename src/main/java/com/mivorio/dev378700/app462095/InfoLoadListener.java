/*
 * Receives the loaded details for one item and shows them: it closes dialog 3, clears the pending
 * item, fills the activity's track info fields, resets the scroll and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class InfoLoadListener implements TrackInfoListener
{

    InfoLoadListener(Radio93690 radio1, AudioItem audioitem)
    {
        super();
        this.radio = radio1;
        this.item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this.radio.removeDialog(3);
        this.radio.pendingInfoItem = null;
        // The title always comes from the item, not from the loaded info.
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
        if (trackinfo != null) {
            this.radio.trackInfoArtist = trackinfo.getArtist();
            this.radio.trackInfoAlbum = trackinfo.getAlbum();
            this.radio.trackInfoYear = trackinfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        // The stream status text is blanked so text from an earlier stream is not shown.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // The flag is set and infoTask cleared before showDialog(2), so both are already final
        // when the dialog opens.
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }

    final Radio93690 radio;
    final AudioItem item;
}
