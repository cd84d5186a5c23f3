/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the activity. Both
 * action branches are empty, so receiving either broadcast changes nothing beyond matching the
 * action.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93638$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio93638 owner;
        
        public Radio93638$SetRingtoneReceiver(Radio93638 i_owner) {
            owner = i_owner;
        }
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
