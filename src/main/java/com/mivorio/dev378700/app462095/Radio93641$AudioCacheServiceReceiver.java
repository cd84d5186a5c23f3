/*
 * A broadcast receiver holding a reference to the activity; its onReceive does nothing with any
 * broadcast.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93641$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93641 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
}
