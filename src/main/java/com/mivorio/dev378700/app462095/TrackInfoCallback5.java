/*
 * Receives track details for one AudioItem and shows them in the Radio93698 track info dialog. It
 * removes dialog 3, clears the pending item and sets the title and description from the item.
 * Artist, album and year come from the TrackInfo. It then clears loadTask and shows dialog 2 last,
 * so every field is set first.
 */
package com.mivorio.dev378700.app462095;

final class TrackInfoCallback5 implements TrackInfoListener {
    final Radio93698 activity;
    final AudioItem item;
    TrackInfoCallback5(Radio93698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null TrackInfo blanks artist, album and year so values from an earlier track do not
        // remain.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Tag info carries no stream status, so that block is always empty here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }

}
