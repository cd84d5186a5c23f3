/*
 * Keeps the activity in the radio field; onReceive only copies that reference into a local, so a
 * broadcast changes nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93649$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93649 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93649 radio = this.radio;
    }
}
