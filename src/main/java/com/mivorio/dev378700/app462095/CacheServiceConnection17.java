/*
 * Binds the cache service to Radio93739. On connect it stores the service, marks it started and
 * loads the saved cache entries from a named file. On disconnect it clears the started flag and
 * drops backgroundJob.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    final Radio93739 radio;

    CacheServiceConnection17(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.serviceStarted = true;

        // load cache entries
        this.radio.audioCacheService.loadFile("Radio93739_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.serviceStarted = false;

        this.radio.backgroundJob = null;

    }
}
