/*
 * Tells whether the device's active network is Wi-Fi.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on. */
final class ConnectionType {
   static boolean isOnWifi(final Context context) {
      final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      // With no active network the info is null, so the result is false instead of an exception.
      return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
   }
}
