/*
 * Receives loaded track info, closes dialog 3 and copies the title, artist, album, year and
 * description into the owner's trackInfo fields. It then resets the scroll position and opens
 * dialog 2. A null info gives empty strings rather than nulls for artist, album and year, and the
 * stream text is always cleared.
 */
package com.mivorio.dev378700.app462095;

/** A callback class which receives the loaded track info to display. */
final class InfoLoadedCallback implements TrackInfoListener {
    final AudioItem item;
    final Radio93641 owner;

    InfoLoadedCallback(final Radio93641 context_p, final AudioItem item_p) {
        owner = context_p;
        item = item_p;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;

        owner.trackInfoTitle = item.getTitle();
        if (info != null) {
            owner.trackInfoArtist = info.getArtist();
            owner.trackInfoAlbum = info.getAlbum();
            owner.trackInfoYear = info.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        // Reset to 0 so the new info is scrolled to the top instead of to a previous offset.
        owner.trackInfoScrollY = 0;

        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
