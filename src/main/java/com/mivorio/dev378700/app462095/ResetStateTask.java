/*
 * Shows basic info for an item without loaded details. It closes dialog 3, ends the pending load,
 * fills in the item's title and description with blank artist, album, year and stream text, resets
 * the scroll and opens dialog 2.
 */
package com.mivorio.dev378700.app462095;

final class ResetStateTask implements Runnable {
    final AudioItem item;
    final Radio93641 owner;

    ResetStateTask(final Radio93641 context_p, final AudioItem item_p) {
        owner = context_p;
        item = item_p;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoItem = null;

        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        // The result matches InfoLoadedCallback with a null info, without reading any remote data.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
