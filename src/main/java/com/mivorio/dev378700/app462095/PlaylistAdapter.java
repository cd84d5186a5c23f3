/*
 * Adapts a Playlist to list rows built from the given layout. Each row shows the track's title,
 * bolds the current track and hides the description line when it is empty. setPlaylist swaps the
 * data and refreshes the list.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** List rows of a playlist: title and description, the current track in bold. */
public final class PlaylistAdapter extends BaseAdapter {
   final Activity activity;
   final int rowLayout;
   Playlist playlist;

   public PlaylistAdapter(final Activity activity, final Playlist playlist, final int rowLayout) {
      this.activity = activity;
      this.playlist = playlist;
      this.rowLayout = rowLayout;
   }

   public void setPlaylist(final Playlist playlist) {
      this.playlist = playlist;
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // With no playlist the count is 0, so no rows are requested from getView.
      return playlist == null ? 0 : playlist.size();
   }

   @Override
   public Object getItem(final int position) {
      return playlist == null ? null : playlist.getItem(position);
   }

   @Override
   public long getItemId(final int position) {
      // The position serves as the id, so ids do not follow a track when the playlist changes.
      return position;
   }

   @Override
   public View getView(final int position, final View convertView, final ViewGroup parent) {
      // Recycled rows are reused, so they must come from the same layout, since the same view ids
      // are looked up.
      final View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
      final AudioItem item = playlist.getItem(position);
      final TextView title = (TextView) row.findViewById(R.id.row_title);
      title.setText(item.getTitle());
      // Both typefaces are set explicitly because a recycled row may still be bold from an earlier
      // track.
      title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
      final TextView description = (TextView) row.findViewById(R.id.row_description);
      description.setText(item.getDescription());
      // Visibility is set every time for the same reason, and an empty description frees the
      // line's space.
      description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
      return row;
   }
}
