/*
 * Receives audio-cache broadcasts and, on each one, only queries the static cache flag, which
 * always returns false.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93703$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93703 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93703.isAudioCacheEnabled();
    }
}
