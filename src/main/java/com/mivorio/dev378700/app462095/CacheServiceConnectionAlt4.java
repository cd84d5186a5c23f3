package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
    final Radio93651 radio;

    CacheServiceConnectionAlt4(Radio93651 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;
        // The cache state file is loaded as soon as the service binds, so later syncs see saved
        // entries.
        radio.audioCacheService.loadFile("Radio93651_cache.dat");
        Radio93651.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
        // Cached state is cleared on disconnect so items do not show a cache that may be gone.
        Radio93651.clearCacheState(radio);
        Radio93651.getPlaybackMode();
    }
}
