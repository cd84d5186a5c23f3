/*
 * Answers every broadcast it receives by calling the static Radio93656.usesAudioCache() check,
 * whose returned value onReceive does not keep.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93656$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93656 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93656.usesAudioCache();
    }   // End onReceive()

}// End AudioCacheServiceReceiver class
