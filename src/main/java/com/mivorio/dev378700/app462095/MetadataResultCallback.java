package com.mivorio.dev378700.app462095;

/**
 * Fills the track dialog from loaded info. It always opens dialog 2, even when info is null.
 */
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
    public final void onLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio93706.access$4200(radio);
        radio.trackInfoTitle = item.getTitle();
        // With null info the detail fields become empty strings, so nothing from an earlier track
        // is shown.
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
        radio.trackInfoExtra = item.getDescription();
        Radio93706.access$4600(radio);
        // Set before showing. The dialog's OK and cancel listeners clear it again.
        radio.showingTrackInfo = true;
        Radio93706.access$5000(radio);
        radio.showDialog(2);
    }
}
