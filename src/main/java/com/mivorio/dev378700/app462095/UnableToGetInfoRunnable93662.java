/*
 * Closes dialog 3 on Radio93662 and shows unable_to_get_track_info as a long Toast; no track-info
 * field is changed.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class UnableToGetInfoRunnable93662 implements Runnable {
	final Radio93662 activity;

	UnableToGetInfoRunnable93662(Radio93662 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dismiss the wait dialog
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
