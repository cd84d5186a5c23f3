/*
 * Shows the Radio93698 track info dialog with only the item's title and description. It removes
 * dialog 3, drops the pending item and load task, blanks artist, album, year and status text,
 * resets the scroll to the top and then shows dialog 2.
 */
package com.mivorio.dev378700.app462095;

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
        this.activity.pendingTrackItem = null;
        this.activity.loadTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }

}
