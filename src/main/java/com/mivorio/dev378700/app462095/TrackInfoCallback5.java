package com.mivorio.dev378700.app462095;

/**
 * Fills track info from a tag lookup result and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallback5 implements TrackInfoListener {
    final Radio93698 activity;
    final AudioItem item;
    TrackInfoCallback5(Radio93698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        this.activity.removeDialog(3);
        Radio93698.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year blank rather than null.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast text applies only to stream metadata.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoImage = this.item.getImage();
        Radio93698.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        Radio93698.refreshTrackInfoDisplay(this.activity);
        this.activity.showDialog(2);
    }

}
