/*
 * A broadcast receiver that holds a Radio93693 field; its onReceive copies that field into a local
 * and does nothing else, so a broadcast it receives has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93693 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93693 act = radio;
    }
}
