/*
 * Reports offline as the negation of NetworkChecker.isConnected for the given context.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;

public final class ConnectivityHelper {
  public static boolean isOffline(Context context) {
    return !NetworkChecker.isConnected(context);
  }
}
