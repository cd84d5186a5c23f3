package com.mivorio.dev378700.app462095;

/**
 * Shows dialog 2 with just the item title and image, all other info fields blank.
 */
final class ResetInfoRunnable implements Runnable {
    final Radio93698 activity;
    final AudioItem item;
    ResetInfoRunnable(Radio93698 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio93698.clearTrackInfo(this.activity);
        // The display is refreshed before the fields are filled; only updateTrackInfoViews runs
        // after.
        Radio93698.refreshTrackInfoDisplay(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoImage = this.item.getImage();
        Radio93698.updateTrackInfoViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

}
