package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receives intents from the ringtone service.
*/
public class Radio93668$SetRingtoneReceiver extends BroadcastReceiver {
final Radio93668 activity;

public Radio93668$SetRingtoneReceiver(Radio93668 audioActivity) {
 super();
 activity = audioActivity;
}

@Override
public void onReceive(Context context, Intent intent) {
 final String action = intent.getAction();
 // Both actions are accepted and nothing is done, so the broadcasts are simply consumed while the
 // activity is started.
 if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
	 // nothing to do here
 } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
	 // nothing to do here
 }
} // end onReceive()
} // end custom ringtone service BroadcastReceiver
