/*
 * Holds a station's tracks, the current position in them, and its play, repeat and playback modes.
 * Null constructor arguments become empty values, so id, title, folder and owner start non-null.
 * moveToNext and moveToPrevious move currentIndex according to the shuffle and repeat modes.
 * getItem and setCurrentIndex ignore indexes that are out of range.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.Resources;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The tracks of one station with the current index, the modes and the last playback state. */
public final class Playlist {
   /**
    * One generator is shared by all playlists for shuffle picks.
    */
   private static final Random RANDOM = new Random();

   final String id;
   String title;
   String description = "";
   String imageUrl = "";
   final String folder;
   final String owner;
   final List<AudioItem> items;
   int currentIndex;
   PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
   RepeatMode repeatMode = RepeatMode.OFF;
   PlaybackState playbackState = PlaybackState.Stopped;

   Playlist(final String id, final String title, final String folder, final String owner, final List<AudioItem> items) {
      this.id = id == null ? "" : id;
      this.title = title == null ? "" : title;
      this.folder = folder == null ? "" : folder;
      this.owner = owner == null ? "" : owner;
      // The given list is kept as it is, so later changes to it show up here.
      this.items = items == null ? new ArrayList<AudioItem>() : items;
   }

   /** True when a track type of the arrays is a feed, which is expanded into tracks by the playlist manager. */
   public static boolean isExpandable(final Context context, final int trackTypesRes, final int trackFilesRes) {
      final Resources res = context.getResources();
      final String[] types = res.getStringArray(trackTypesRes);
      // Only indexes present in both arrays are checked; for example, 5 types and 3 files check
      // the first 3.
      final int count = Math.min(types.length, res.getStringArray(trackFilesRes).length);
      for (int i = 0; i < count; i++) {
         if (SourceType.parse(types[i]) == SourceType.FEED) return true;
      }
      return false;
   }

   public static void checkState() {
   }

   public String getId() {
      return id;
   }

   public String getTitle() {
      return title;
   }

   public String getDescription() {
      return description;
   }

   public String getImageUrl() {
      return imageUrl;
   }

   public String getFolder() {
      return folder;
   }

   public int size() {
      return items.size();
   }

   public boolean isValidIndex(final int index) {
      return index >= 0 && index < items.size();
   }

   public AudioItem getItem(final int index) {
      return isValidIndex(index) ? items.get(index) : null;
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public void setCurrentIndex(final int index) {
      // An out-of-range index is ignored and the current index stays as it was.
      if (isValidIndex(index)) currentIndex = index;
   }

   public boolean isCurrentIndex(final int index) {
      return index == currentIndex;
   }

   public AudioItem getCurrentItem() {
      return getItem(currentIndex);
   }

   /** Same station list: same id and folder. */
   public boolean matches(final Playlist other) {
      // Tracks are not compared, so two playlists with the same id and folder match even if their
      // items differ.
      return other != null && id.equals(other.id) && folder.equals(other.folder);
   }

   public boolean isSameInstance(final Object other) {
      return this == other;
   }

   public int indexOf(final AudioItem item) {
      for (int i = 0; i < items.size(); i++) {
         // Returns the first item that isSameAs reports equal, or -1 when there is none.
         if (items.get(i).isSameAs(item)) return i;
      }
      return -1;
   }

   public int indexOfUri(final String uri) {
      for (int i = 0; i < items.size(); i++) {
         if (items.get(i).getUrl().equals(uri)) return i;
      }
      return -1;
   }

   /** The track's location, which is also its cache key; null for an invalid index. */
   public String getItemKey(final int index) {
      return isValidIndex(index) ? items.get(index).getUrl() : null;
   }

   public PlaylistMode getPlaylistMode() {
      return playlistMode;
   }

   public void setPlaylistMode(final PlaylistMode mode) {
      playlistMode = mode;
   }

   public void setRepeatMode(final RepeatMode mode) {
      repeatMode = mode;
   }

   public PlaybackState getPlaybackState() {
      return playbackState;
   }

   public void setPlaybackState(final PlaybackState state) {
      playbackState = state;
   }

   /**
    * Moves to the next track. A completed track (AUTOMATIC) repeats under ONE_TRACK and ends the
    * list under OFF; shuffle picks another track at random. False when there is no next track.
    */
   public boolean moveToNext(final AdvanceReason reason) {
      final int size = items.size();
      if (size == 0) return false;
      // Repeat-one keeps the index on an automatic advance, but a manual skip still moves on.
      if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) return true;
      if (playlistMode == PlaylistMode.SHUFFLE) {
         // Shuffle never ends the list, whatever the repeat mode.
         currentIndex = randomOther(size);
      } else if (currentIndex + 1 < size) {
         currentIndex++;
      } else if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
         currentIndex = 0;
      } else {
         return false;
      }
      return true;
   }

   public boolean moveToPrevious() {
      final int size = items.size();
      if (size == 0) return false;
      // Adding size before the modulo keeps the result non-negative: index 0 of 4 goes to (0+3)%4
      // = 3. Stepping back always wraps, whatever the repeat mode.
      currentIndex = playlistMode == PlaylistMode.SHUFFLE ? randomOther(size) : (currentIndex + size - 1) % size;
      return true;
   }

   /**
    * Picks an index other than currentIndex by drawing from size-1 values and shifting draws at or
    * above currentIndex up by one. For size 4 and current 1, draw 0 stays 0 and draws 1 and 2
    * become 2 and 3. Fewer than two tracks give 0.
    */
   private int randomOther(final int size) {
      if (size < 2) return 0;
      final int next = RANDOM.nextInt(size - 1);
      return next >= currentIndex ? next + 1 : next;
   }
}
