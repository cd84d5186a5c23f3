/*
 * Broadcast receiver whose every onReceive calls Radio93645.cacheFlag, which only returns false,
 * so no activity state changes.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93645$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93645 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93645 radio = this.activity;
        Radio93645.cacheFlag();
    }
}
