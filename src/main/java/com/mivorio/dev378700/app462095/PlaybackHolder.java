package com.mivorio.dev378700.app462095;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the model's history file (historical-record elements with activity, time and weight) and
 * merges it before the records made since, then has the model re-ranked on its handler.
 */
final class PlaybackHolder implements Runnable {
	final ChooserModel target;

	PlaybackHolder(ChooserModel target, byte ignored) {
		this.target = target;
	}

	@Override
	public void run() {
		List<ActivityRecord> read = new ArrayList<ActivityRecord>();
		InputStream in = null;
		try {
			in = target.context.openFileInput(target.historyFileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// A missing or malformed time or weight throws during parsing, and the whole file
				// is then dropped, not just that record.
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName()))
					read.add(new ActivityRecord(parser.getAttributeValue(null, "activity"),
							Long.parseLong(parser.getAttributeValue(null, "time")),
							Float.parseFloat(parser.getAttributeValue(null, "weight"))));
			}
		} catch (Exception e) {
			// no history yet, or an unreadable file: start from what is in memory
			return;
		} finally {
			try {
				if (in != null) in.close();
			} catch (java.io.IOException ignored) {
			}
		}
		synchronized (target.lock) {
			// File records come first and in-memory ones are appended after them; LinkedHashSet
			// keeps that order and drops duplicates by ActivityRecord equality.
			LinkedHashSet<Object> merged = new LinkedHashSet<Object>(read);
			merged.addAll(target.historicalRecords);
			// Equal size means the file added nothing beyond what memory holds, so no update or
			// refresh is scheduled.
			if (merged.size() == target.historicalRecords.size())
				return;
			target.historicalRecords.clear();
			target.historicalRecords.addAll(merged);
			// Set while still holding the lock, so the flag always changes together with the new
			// list.
			target.historyDirty = true;
			// The refresh runs on the model's handler, not on this worker thread.
			target.handler.post(new RefreshRunnable(this));
		}
	}
}
