/*
 * On connect, stores the audio cache service on the Radio93703 screen, turns caching on and loads
 * the cache file; on disconnect, turns caching off and clears the expand task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    CacheServiceConnection8(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheEnabled = true;
        // The file is loaded only after the service field and the flag are set, so both are in
        // place before the load runs.
        radio.audioCacheService.loadFile("Radio93703_cache.dat");
    }

    @Override
	public final void onServiceDisconnected(ComponentName className) {
        radio.cacheEnabled = false;
        Radio93703.clearExpandTask(radio);
    }

    final Radio93703 radio;
}
