/*
 * Collects track rows through chained setters, then build() turns them into a Playlist, fetching
 * and parsing the RSS of each feed row. The volatile state lets another thread cancel while build
 * runs; build checks it before each row and before returning.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a station's playlist from its four track arrays. A "feed" track is expanded into the
 * episodes (enclosures) of its RSS feed; build() returns null when it is cancelled or a feed fails.
 */
final class PlaylistExpander
{
	private String id;
	private String title;
	private String owner;
	private PlaylistSource source;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Each row holds location, title, description and type, in that order.
	 */
	private final List<String[]> tracks = new ArrayList<String[]>();
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * This constructor leaves id, title and owner null, and Playlist turns them into empty
	 * strings.
	 */
	PlaylistExpander(Context context)
	{
	}

	PlaylistExpander(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/** The playlist id, which is also its asset folder. */
	PlaylistExpander setName(String folder)
	{
		id = folder;
		return this;
	}

	PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
	{
		final Resources r = context.getResources();
		return addTracks(r.getStringArray(filesRes), r.getStringArray(titlesRes), r.getStringArray(descriptionsRes), r.getStringArray(typesRes));
	}

	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		for (int i = 0; i < files.length; i++)
		{
			// The files array alone sets the row count. Missing titles, descriptions or types
			// become empty: 3 files with 2 titles give the third row an empty title.
			tracks.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(types, i) });
		}
		return this;
	}

	private static String at(String[] values, int i)
	{
		return i < values.length ? values[i] : "";
	}

	PlaylistExpander setSource(PlaylistSource source)
	{
		this.source = source;
		return this;
	}

	PlaylistExpander setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
		return this;
	}

	PlaylistExpander setOwner(String className)
	{
		owner = className;
		return this;
	}

	Playlist build()
	{
		if (state == TaskState.CANCELLED) return null;
		state = TaskState.RUNNING;
		final List<AudioItem> items = new ArrayList<AudioItem>();
		try
		{
			for (String[] t : tracks)
			{
				if (state == TaskState.CANCELLED) return null;
				// A feed row is replaced at this position by its episodes, in feed order.
				if (SourceType.parse(t[3]) == SourceType.FEED) readFeed(t[0], items);
				else items.add(new AudioItem(t[0], t[1], t[2], t[3]));
			}
		}
		catch (IOException | XmlPullParserException e)
		{
			// Any network or parse error fails the whole build, not just the one feed.
			state = TaskState.FAILED;
			return null;
		}
		// A cancel that arrives during the last row is caught here, so no playlist is returned.
		if (state == TaskState.CANCELLED) return null;
		state = TaskState.DONE;
		// The id is passed as the folder as well.
		final Playlist playlist = new Playlist(id, title, id, owner, items);
		playlist.playlistMode = playlistMode;
		playlist.repeatMode = repeatMode;
		return playlist;
	}

	/** Adds one url track per RSS item that has an enclosure. */
	private void readFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException
	{
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try (InputStream in = connection.getInputStream())
		{
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String itemTitle = "", description = "", enclosure = null, tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
					// A new item resets the fields, so it never inherits values from the previous
					// item. The channel's own title and description are gathered too, but they are
					// discarded here.
					if ("item".equals(tag)) { itemTitle = ""; description = ""; enclosure = null; }
					else if ("enclosure".equals(tag)) enclosure = parser.getAttributeValue(null, "url");
				}
				else if (event == XmlPullParser.TEXT && "title".equals(tag)) itemTitle += parser.getText().trim();
				else if (event == XmlPullParser.TEXT && "description".equals(tag)) description += parser.getText().trim();
				else if (event == XmlPullParser.END_TAG)
				{
					// Items without an enclosure url are skipped, and each episode gets the type
					// "url".
					if ("item".equals(parser.getName()) && enclosure != null) items.add(new AudioItem(enclosure, itemTitle, description, "url"));
					// Clearing tag at every end tag keeps later text, such as whitespace between
					// elements, out of the fields.
					tag = null;
				}
			}
		}
		finally
		{
			// The connection is disconnected even when reading or parsing throws.
			connection.disconnect();
		}
	}

	void cancel()
	{
		// This only sets the flag; build notices it at its next check, so a feed download already
		// under way finishes first.
		state = TaskState.CANCELLED;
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
}
