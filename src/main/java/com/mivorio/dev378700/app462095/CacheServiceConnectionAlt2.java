/*
 * Takes the audio cache service's bind callbacks for a Radio93720 activity and stores the service
 * reference and cacheServiceBound flag in that activity's fields.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio93720 radio;

    CacheServiceConnectionAlt2(Radio93720 paramRadio93720) {
        radio = paramRadio93720;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        // loadFile needs the reference set just above, so it cannot move earlier.
        radio.audioCacheService.loadFile("Radio93720_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // On disconnect the bound flag is lowered and the loader task reference is cleared.
        Radio93720.clearLoaderTask(radio);

    }
}
