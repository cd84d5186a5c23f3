/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it is given;
 * both actions are matched, but neither changes any state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * Receives results from setting ringtones and notification sounds.
	 */
	public class Radio93653$SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * The activity passed in by onStart when it registers this receiver.
		 */
		final Radio93653 radioActivity;

		public Radio93653$SetRingtoneReceiver(Radio93653 activity) {
			super();
			this.radioActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// no action taken
			}
			else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
				// no action taken
			}
		}
	}
