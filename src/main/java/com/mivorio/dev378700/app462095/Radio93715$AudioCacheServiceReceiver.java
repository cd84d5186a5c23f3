package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a radio field that is never set; broadcasts are ignored.
 */
public class Radio93715$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93715 radio;

    //
    // Called when the broadcast is received
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        //  Cache broadcasts need no handling here
    }
}
