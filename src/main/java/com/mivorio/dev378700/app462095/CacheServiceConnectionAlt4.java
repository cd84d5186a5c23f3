/*
 * Connects Radio93694 to the audio cache service. On connect it stores the service, sets
 * resumeFlag and loads this screen's cache file. On disconnect it clears resumeFlag and drops
 * infoLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
    final Radio93694 radio;

    CacheServiceConnectionAlt4(Radio93694 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.resumeFlag = true;
        radio.audioCacheService.loadFile("Radio93694_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.resumeFlag = false;
        radio.infoLoader = null;
    }
}
