/*
 * A broadcast receiver that holds a Radio93710 in its radio field; onReceive makes no use of the
 * intent and calls the static Radio93710.access$4400 helper, which returns false.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93710$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93710 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93710 radio = this.radio;
        Radio93710.access$4400();
    }
}
