/*
 * Broadcast receiver that ignores every intent it gets and only keeps a package-visible reference
 * to the owning Radio93655 activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93655$AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    Radio93655 activity;

}
