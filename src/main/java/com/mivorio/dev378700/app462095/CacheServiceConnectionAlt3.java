/*
 * Connects a Radio93645 to the audio cache service. On connect it stores the service, sets
 * audioCacheBound and loads the radio's cache file; on disconnect it clears audioCacheBound and
 * the radio's pending request.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Radio93645 radio;

    CacheServiceConnectionAlt3(Radio93645 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        this.radio.audioCacheService = (AudioCacheService)serviceBinder.getService();
        this.radio.audioCacheBound = true;
        // This load goes through the field set two lines above, so it must stay after that
        // assignment.
        this.radio.audioCacheService.loadFile("Radio93645_cache.dat");
        Radio93645.cacheFlag();

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.audioCacheBound = false;
        Radio93645.clearPendingRequest(this.radio);
        Radio93645.cacheFlag();

    }
}
