/*
 * Receives broadcasts without acting on them: onReceive only copies the activity field into a
 * local variable and returns, so no intent changes the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* No-op BroadcastReceiver class.
*/
public class Radio93686$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio93686 activity;
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93686 activity = this.activity;
    }
    
}
