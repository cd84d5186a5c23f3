/*
 * Broadcast receiver that keeps a reference to the Radio93635 activity; its onReceive takes no
 * action for any intent delivered to it.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93635$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93635 activity;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
