/*
 * Connects Radio93668 to the audio cache service. On connection it stores the service, sets
 * serviceStarted and loads this activity's cache file; disconnection clears that flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
  implements ServiceConnection
{
  final Radio93668 radio;
  
  AltCacheServiceConnection(Radio93668 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.serviceStarted = true;
    // The file name belongs to this activity, so its cache records stay apart from the file used
    // by Radio93666.
    this.radio.audioCacheService.loadFile("Radio93668_cache.dat");
    Radio93668.access$4400();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceStarted = false;
    Radio93668.access$7100(this.radio);
    Radio93668.access$4400();
  }
}
