package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Custom broadcast receiver that handles events from the SetRingtoneService.
 *
 */
public class Radio93682$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once at construction and never read.
	 */
	final Radio93682 activity;
	
    /**
     * Constructs the receiver with the given activity.
     * @param activity
     */
	public Radio93682$SetRingtoneReceiver(Radio93682 activity) {
		this.activity = activity;
	}
	
    /**
     * Called when the SetRingtoneService broadcasts an event.
     */
	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Both outcomes are ignored; the comparison result is thrown away.
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
