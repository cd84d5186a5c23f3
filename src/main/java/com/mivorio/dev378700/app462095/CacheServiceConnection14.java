/*
 * Takes the audio cache service's bind callbacks for a Radio93719 activity and writes the service
 * reference and bound flag into that activity's fields, where its other code reads them.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
    final Radio93719 radio;

    CacheServiceConnection14(Radio93719 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheBound = true;
        // The cache file can only be loaded after the line above has stored the service reference.
        this.radio.audioCacheService.loadFile("Radio93719_cache.dat");

        Radio93719.accessIsCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheBound = false;
        // On disconnect, the flag and the activity's load task reference are cleared.
        Radio93719.clearPlaylistLoadTask(this.radio);

        Radio93719.accessIsCacheEnabled();
    }
}
