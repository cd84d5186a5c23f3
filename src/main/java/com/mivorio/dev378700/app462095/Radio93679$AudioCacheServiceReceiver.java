/*
 * Receives audio-cache broadcasts for the Radio93679 screen; onReceive only consults the activity
 * class's static isCachingEnabled switch, which returns false, and changes nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Receiver for audio cache events
*
*/
public class Radio93679$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93679 activity;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93679.isCachingEnabled();
    }
}
