/*
 * Turns a Playlist and its tracks into one JSON object in a private app file, and rebuilds it from
 * that file, along with the time of the last save. Both load and save move state to RUNNING, then
 * to DONE on success or FAILED on error. Every error reaches the caller as an IOException. The key
 * names written by save must match the ones load reads. getPlaylist returns whatever the
 * constructor was given or the last load produced.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads and writes one playlist as JSON in the app's private files, with the time it was saved. */
final class PlaylistStore
{
	/**
	 * Volatile so that a thread polling the is* methods sees changes made by the thread doing the
	 * load or save; it stays PENDING until the first call.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch of the last save; load copies it from the file and save sets it
	 * only after the write succeeds.
	 */
	long timestamp;
	private Playlist playlist;

	PlaylistStore()
	{
	}

	PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Throws FileNotFoundException when the file does not exist. */
	void load(Context context, String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try (InputStream in = context.openFileInput(filename))
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// Collects the whole file before parsing; the loop ends once read returns -1 at end of
			// stream.
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			// Decoded as UTF-8, the same encoding save uses for its bytes.
			final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// Each get* call throws JSONException if its key is missing, and the catch below wraps
			// that as an IOException.
			timestamp = json.getLong("timestamp");
			final JSONArray tracks = json.getJSONArray("tracks");
			final List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++)
			{
				final JSONObject t = tracks.getJSONObject(i);
				items.add(new AudioItem(t.getString("url"), t.getString("title"), t.getString("description"), t.getString("type")));
			}
			final Playlist p = new Playlist(json.getString("id"), json.getString("title"), json.getString("folder"), json.getString("owner"), items);
			// The index is restored as stored and is not checked against the number of tracks.
			p.currentIndex = json.getInt("currentIndex");
			// valueOf throws IllegalArgumentException for an unknown name, so renaming a
			// PlaylistMode or RepeatMode constant makes older files fail to load.
			p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			// The field is replaced only after every value parsed, so a failed load keeps the
			// previous playlist.
			playlist = p;
			finish();
		}
		catch (JSONException | IllegalArgumentException e)
		{
			// Only JSON errors and bad enum names are wrapped here; a FileNotFoundException or
			// other IOException passes through unchanged in the next catch.
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
	}

	void save(Context context, String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try
		{
			final JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.items)
			{
				tracks.put(new JSONObject().put("url", item.url).put("title", item.title)
						.put("description", item.artwork).put("type", item.sourceType.key));
			}
			// One clock reading goes into both the file and the field, so the two agree.
			final long now = System.currentTimeMillis();
			final JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.id).put("title", playlist.title)
					.put("folder", playlist.folder).put("owner", playlist.owner).put("currentIndex", playlist.currentIndex)
					.put("playlistMode", playlist.playlistMode.name()).put("repeatMode", playlist.repeatMode.name())
					.put("tracks", tracks);
			// The file is opened only after the whole JSON is built, so a JSONException leaves the
			// old file untouched; MODE_PRIVATE replaces its contents.
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE))
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			// Reached only after the stream has closed without error.
			timestamp = now;
			finish();
		}
		catch (JSONException e)
		{
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
	}

	Playlist getPlaylist(Context context)
	{
		return playlist;
	}

	private void finish()
	{
		// Never replaces a CANCELLED state with DONE.
		if (state != TaskState.CANCELLED) state = TaskState.DONE;
	}

	boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	boolean isFailed()
	{
		return state == TaskState.FAILED;
	}
}
