/*
 * Saves the chooser model's history records as an XML document in the model's private history
 * file. It copies the list under the model's lock and writes outside it, so code that adds records
 * is not held up by file output. An IOException is swallowed, and the stream is closed on every
 * path.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Writes the model's history records to its history file, in the form PlaybackHolder reads. */
final class HistoryWriter implements Runnable {
	final ChooserModel target;

	HistoryWriter(ChooserModel target, byte ignored) {
		this.target = target;
	}

	@Override
	public void run() {
		List<Object> records;
		synchronized (target.lock) {
			// The copy is taken under the lock so that additions made during the write cannot
			// change the list while it is iterated.
			records = new ArrayList<Object>(target.historicalRecords);
		}
		OutputStream out = null;
		try {
			out = target.context.openFileOutput(target.historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "historical-records");
			for (Object o : records) {
				ActivityRecord record = (ActivityRecord) o;
				serializer.startTag(null, "historical-record");
				// The component is stored in flattenToString form, the string that PlaybackHolder
				// passes back to the ActivityRecord constructor.
				serializer.attribute(null, "activity", record.activity.flattenToString());
				serializer.attribute(null, "time", String.valueOf(record.time));
				serializer.attribute(null, "weight", String.valueOf(record.weight));
				serializer.endTag(null, "historical-record");
			}
			serializer.endTag(null, "historical-records");
			serializer.endDocument();
		} catch (IOException e) {
			// the history is only a ranking aid; a failed write loses nothing else
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
		}
	}
}
