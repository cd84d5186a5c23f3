/*
 * On dialog cancel, stops the running track-info loader with interruption, drops the loader and
 * its item, and removes dialog 3. With no loader, nothing happens and dialog 3 is not removed
 * either.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelLoadListener3 implements DialogInterface.OnCancelListener {

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoLoader != null) {
      radio.trackInfoLoader.cancel(true);
      radio.trackInfoLoader = null;
      radio.pendingInfoItem = null;
      radio.removeDialog(3);
    }
  }

  CancelLoadListener3(Radio93677 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
