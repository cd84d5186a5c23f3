/*
 * Broadcast receiver whose only action is a call to Radio93647.usesAudioCache, which returns false
 * and changes no state, so a broadcast leaves the screen as it was.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93647$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93647 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93647 activity = radio;
		Radio93647.usesAudioCache();
	}
}
